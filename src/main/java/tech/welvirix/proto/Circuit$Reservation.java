package tech.welvirix.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Circuit$Reservation extends GeneratedMessageLite
        implements MessageLiteOrBuilder {

    public static final int ADDRS_FIELD_NUMBER = 2;
    public static final int EXPIRE_FIELD_NUMBER = 1;
    private static final Circuit$Reservation DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int VOUCHER_FIELD_NUMBER = 3;

    static {
        Circuit$Reservation defaultInstance = new Circuit$Reservation();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Circuit$Reservation.class,
                defaultInstance);
    }

    private Internal.ProtobufList addrs_ =
            emptyProtobufList();
    private long expire_;
    private com.google.protobuf.ByteString voucher_ = com.google.protobuf.ByteString.EMPTY;

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$Reservation parseDelimitedFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$Reservation parseFrom(ByteBuffer byteBuffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Builder newBuilder(Circuit$Reservation circuit$Reservation) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(circuit$Reservation);
    }

    public static Circuit$Reservation parseDelimitedFrom(InputStream inputStream,
                                                         ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(ByteBuffer byteBuffer,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(com.google.protobuf.ByteString byteString)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Circuit$Reservation parseFrom(com.google.protobuf.ByteString byteString,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(byte[] buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Circuit$Reservation parseFrom(byte[] buffer,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$Reservation parseFrom(InputStream inputStream,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(com.google.protobuf.CodedInputStream codedInputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static Circuit$Reservation parseFrom(com.google.protobuf.CodedInputStream codedInputStream,
                                                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    private Circuit$Reservation() {
    }

    private void addAddrs(com.google.protobuf.ByteString value) {
        value.getClass();
        ensureAddrsIsMutable();
        addrs_.add(value);
    }

    private void addAllAddrs(Iterable<? extends com.google.protobuf.ByteString> values) {
        ensureAddrsIsMutable();
        AbstractMessageLite.addAll(values, addrs_);
    }

    private void clearAddrs() {
        addrs_ = emptyProtobufList();
    }

    private void clearExpire() {
        expire_ = 0L;
    }

    private void clearVoucher() {
        voucher_ = getDefaultInstance().getVoucher();
    }

    private void ensureAddrsIsMutable() {
        Internal.ProtobufList proto = addrs_;
        if (!proto.isModifiable()) {
            addrs_ = GeneratedMessageLite.mutableCopy(proto);
        }
    }

    public static Circuit$Reservation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAddrs(int index, com.google.protobuf.ByteString value) {
        value.getClass();
        ensureAddrsIsMutable();
        addrs_.set(index, value);
    }

    private void setExpire(long value) {
        expire_ = value;
    }

    private void setVoucher(com.google.protobuf.ByteString value) {
        value.getClass();
        voucher_ = value;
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
                    synchronized (Circuit$Reservation.class) {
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
                        "expire_",
                        "addrs_",
                        "voucher_"
                };
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u0003\u0002\u001c" +
                                "\u0003\n", objects);
            case NEW_BUILDER:
                return new Builder();
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$Reservation();
            default:
                throw new UnsupportedOperationException();
        }
    }

    public com.google.protobuf.ByteString getAddrs(int index) {
        return (com.google.protobuf.ByteString)
                addrs_.get(index);
    }

    public int getAddrsCount() {
        return addrs_.size();
    }

    public List<com.google.protobuf.ByteString> getAddrsList() {
        return addrs_;
    }

    public long getExpire() {
        return expire_;
    }

    public com.google.protobuf.ByteString getVoucher() {
        return voucher_;
    }

    public static final class Builder extends GeneratedMessageLite.Builder
            implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setExpire(long value) {
            copyOnWrite();
            ((Circuit$Reservation) instance).setExpire(value);
            return this;
        }

        public Builder addAddrs(com.google.protobuf.ByteString value) {
            copyOnWrite();
            ((Circuit$Reservation) instance).addAddrs(value);
            return this;
        }
    }
}
