package tech.welvirix.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Circuit$Limit extends GeneratedMessageLite
        implements MessageLiteOrBuilder {

    public static final int DATA_FIELD_NUMBER = 2;
    public static final int DURATION_FIELD_NUMBER = 1;
    private static final Circuit$Limit DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        Circuit$Limit defaultInstance = new Circuit$Limit();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Circuit$Limit.class,
                defaultInstance);
    }

    private long data_;
    private int duration_;

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$Limit parseDelimitedFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$Limit parseFrom(ByteBuffer byteBuffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Builder newBuilder(Circuit$Limit circuit$Limit) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(circuit$Limit);
    }

    public static Circuit$Limit parseDelimitedFrom(InputStream inputStream,
                                                   ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$Limit parseFrom(ByteBuffer byteBuffer,
                                          ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Circuit$Limit parseFrom(com.google.protobuf.ByteString byteString)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Circuit$Limit parseFrom(com.google.protobuf.ByteString byteString,
                                          ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static Circuit$Limit parseFrom(byte[] buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static Circuit$Limit parseFrom(byte[] buffer,
                                          ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$Limit parseFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Circuit$Limit parseFrom(InputStream inputStream,
                                          ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Circuit$Limit parseFrom(com.google.protobuf.CodedInputStream codedInputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static Circuit$Limit parseFrom(com.google.protobuf.CodedInputStream codedInputStream,
                                          ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    private Circuit$Limit() {
    }

    private void clearData() {
        data_ = 0L;
    }

    private void clearDuration() {
        duration_ = 0;
    }

    public static Circuit$Limit getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setData(long value) {
        data_ = value;
    }

    private void setDuration(int value) {
        duration_ = value;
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
                    synchronized (Circuit$Limit.class) {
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
                        "duration_",
                        "data_"
                };
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\u0003", objects);
            case NEW_BUILDER:
                return new Builder();
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$Limit();
            default:
                throw new UnsupportedOperationException();
        }
    }

    public long getData() {
        return data_;
    }

    public int getDuration() {
        return duration_;
    }

    public static final class Builder extends GeneratedMessageLite.Builder
            implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setData(long value) {
            copyOnWrite();
            ((Circuit$Limit) instance).setData(value);
            return this;
        }

        public Builder setDuration(int value) {
            copyOnWrite();
            ((Circuit$Limit) instance).setDuration(value);
            return this;
        }
    }
}
