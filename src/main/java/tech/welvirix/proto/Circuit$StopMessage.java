package tech.welvirix.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Circuit$StopMessage extends GeneratedMessageLite
        implements MessageLiteOrBuilder {

    public static final int LIMIT_FIELD_NUMBER = 3;
    public static final int PEER_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 4;
    public static final int TYPE_FIELD_NUMBER = 1;
    private static final Circuit$StopMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        Circuit$StopMessage defaultInstance = new Circuit$StopMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Circuit$StopMessage.class,
                defaultInstance);
    }

    private int bitField0_;
    private Circuit$Limit limit_;
    private Circuit$Peer peer_;
    private int status_;
    private int type_;

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$StopMessage parseDelimitedFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$StopMessage parseFrom(ByteBuffer byteBuffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Builder newBuilder(Circuit$StopMessage circuit$StopMessage) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(circuit$StopMessage);
    }

    public static Circuit$StopMessage parseDelimitedFrom(InputStream inputStream,
                                                         ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(ByteBuffer byteBuffer,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(com.google.protobuf.ByteString byteString)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Circuit$StopMessage parseFrom(com.google.protobuf.ByteString byteString,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(byte[] buffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Circuit$StopMessage parseFrom(byte[] buffer,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$StopMessage parseFrom(InputStream inputStream,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(com.google.protobuf.CodedInputStream codedInputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static Circuit$StopMessage parseFrom(com.google.protobuf.CodedInputStream codedInputStream,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    private Circuit$StopMessage() {
    }

    private void clearLimit() {
        limit_ = null;
        bitField0_ &= -3;
    }

    private void clearPeer() {
        peer_ = null;
        bitField0_ &= -2;
    }

    private void clearStatus() {
        status_ = 0;
    }

    private void clearType() {
        type_ = 0;
    }

    public static Circuit$StopMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeLimit(Circuit$Limit value) {
        value.getClass();
        Circuit$Limit limit = limit_;
        if (limit != null && limit != Circuit$Limit.getDefaultInstance()) {
            limit_ = (Circuit$Limit) ((Circuit$Limit.Builder) Circuit$Limit
                    .newBuilder(limit_).mergeFrom(value)).buildPartial();
        } else {
            limit_ = value;
        }
        bitField0_ |= 2;
    }

    private void mergePeer(Circuit$Peer value) {
        value.getClass();
        Circuit$Peer peer = peer_;
        if (peer != null && peer != Circuit$Peer.getDefaultInstance()) {
            peer_ = (Circuit$Peer) ((Circuit$Peer.Builder) Circuit$Peer
                    .newBuilder(peer_).mergeFrom(value)).buildPartial();
        } else {
            peer_ = value;
        }
        bitField0_ |= 1;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLimit(Circuit$Limit value) {
        value.getClass();
        limit_ = value;
        bitField0_ |= 2;
    }

    private void setPeer(Circuit$Peer value) {
        value.getClass();
        peer_ = value;
        bitField0_ |= 1;
    }

    private void setStatus(RelayStatus value) {
        status_ = value.getNumber();
    }

    private void setStatusValue(int value) {
        status_ = value;
    }

    private void setType(Type value) {
        type_ = value.getNumber();
    }

    private void setTypeValue(int value) {
        type_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method,
                                         Object arg1,
                                         Object arg2) {
        switch (method) {
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Circuit$StopMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case BUILD_MESSAGE_INFO:
                Object[] objects = {
                        "bitField0_",
                        "type_",
                        "peer_",
                        "limit_",
                        "status_"
                };
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002\u1009\u0000" +
                                "\u0003\u1009\u0001\u0004\f", objects);
            case NEW_BUILDER:
                return new Builder();
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$StopMessage();
            default:
                throw new UnsupportedOperationException();
        }
    }

    public Circuit$Limit getLimit() {
        Circuit$Limit limit = limit_;
        return limit == null ? Circuit$Limit.getDefaultInstance() : limit;
    }

    public Circuit$Peer getPeer() {
        Circuit$Peer peer = peer_;
        return peer == null ? Circuit$Peer.getDefaultInstance() : peer;
    }

    public RelayStatus getStatus() {
        RelayStatus val = RelayStatus.forNumber(status_);
        return val == null ? RelayStatus.UNRECOGNIZED : val;
    }

    public int getStatusValue() {
        return status_;
    }

    public Type getType() {
        Type result = Type.forNumber(type_);
        return result == null ? Type.UNRECOGNIZED : result;
    }

    public int getTypeValue() {
        return type_;
    }

    public boolean hasLimit() {
        return (bitField0_ & 2) != 0;
    }

    public boolean hasPeer() {
        return (bitField0_ & 1) != 0;
    }

    public static final class Builder extends GeneratedMessageLite.Builder
            implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setType(Type value) {
            copyOnWrite();
            ((Circuit$StopMessage) instance).setType(value);
            return this;
        }

        public Builder setPeer(Circuit$Peer value) {
            copyOnWrite();
            ((Circuit$StopMessage) instance).setPeer(value);
            return this;
        }

        public Builder setStatus(RelayStatus value) {
            copyOnWrite();
            ((Circuit$StopMessage) instance).setStatus(value);
            return this;
        }
    }

    public enum Type
            implements Internal.EnumLite {
        CONNECT(0),
        STATUS(1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap
                converter = new Internal
                .EnumLiteMap() {
            @Override
            public Type findValueByNumber(int number) {
                return Type.forNumber(number);
            }
        };

        private final int number;

        Type(int number) {
            this.number = number;
        }

        public static Type forNumber(int i) {
            if (i == 0) {
                return CONNECT;
            }
            if (i != 1) {
                return null;
            }
            return STATUS;
        }

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.number;
        }
    }
}
