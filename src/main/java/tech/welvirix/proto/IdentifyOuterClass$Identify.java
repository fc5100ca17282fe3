package tech.welvirix.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class IdentifyOuterClass$Identify extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int AGENTVERSION_FIELD_NUMBER = 6;
    public static final int LISTENADDRS_FIELD_NUMBER = 2;
    public static final int OBSERVEDADDR_FIELD_NUMBER = 4;
    public static final int PROTOCOLS_FIELD_NUMBER = 3;
    public static final int PROTOCOLVERSION_FIELD_NUMBER = 5;
    public static final int PUBLICKEY_FIELD_NUMBER = 1;
    public static final int SIGNEDPEERRECORD_FIELD_NUMBER = 8;
    private static final IdentifyOuterClass$Identify DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;
    private String protocolVersion_;
    private String agentVersion_;
    private ByteString publicKey_;
    private Internal.ProtobufList listenAddrs_;
    private ByteString observedAddr_;
    private Internal.ProtobufList protocols_;
    private ByteString signedPeerRecord_;

    public static IdentifyOuterClass$Identify.IdentifyBuilder newBuilder() {
        return (IdentifyOuterClass$Identify.IdentifyBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static IdentifyOuterClass$Identify parseDelimitedFrom(InputStream stream) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static IdentifyOuterClass$Identify.IdentifyBuilder newBuilder(IdentifyOuterClass$Identify prototype) {
        return (IdentifyOuterClass$Identify.IdentifyBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static IdentifyOuterClass$Identify parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static IdentifyOuterClass$Identify parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(InputStream stream) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static IdentifyOuterClass$Identify parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdentifyOuterClass$Identify parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private IdentifyOuterClass$Identify() {
        this.protocolVersion_ = "";
        this.agentVersion_ = "";
        this.publicKey_ = ByteString.EMPTY;
        this.listenAddrs_ = emptyProtobufList();
        this.observedAddr_ = ByteString.EMPTY;
        this.protocols_ = emptyProtobufList();
        this.signedPeerRecord_ = ByteString.EMPTY;
    }

    private void addAllListenAddrs(Iterable<? extends ByteString> values) {
        this.ensureListenAddrsIsMutable();
        AbstractMessageLite.addAll(values, this.listenAddrs_);
    }

    private void addAllProtocols(Iterable<String> values) {
        this.ensureProtocolsIsMutable();
        AbstractMessageLite.addAll(values, this.protocols_);
    }

    private void addListenAddrs(ByteString value) {
        value.getClass();
        this.ensureListenAddrsIsMutable();
        this.listenAddrs_.add(value);
    }

    private void addProtocols(String value) {
        value.getClass();
        this.ensureProtocolsIsMutable();
        this.protocols_.add(value);
    }

    private void addProtocolsBytes(ByteString value) {
        this.ensureProtocolsIsMutable();
        this.protocols_.add(value.toStringUtf8());
    }

    private void clearAgentVersion() {
        this.bitField0_ &= -3;
        this.agentVersion_ = getDefaultInstance().getAgentVersion();
    }

    private void clearListenAddrs() {
        this.listenAddrs_ = emptyProtobufList();
    }

    private void clearObservedAddr() {
        this.bitField0_ &= -9;
        this.observedAddr_ = getDefaultInstance().getObservedAddr();
    }

    private void clearProtocolVersion() {
        this.bitField0_ &= -2;
        this.protocolVersion_ = getDefaultInstance().getProtocolVersion();
    }

    private void clearProtocols() {
        this.protocols_ = emptyProtobufList();
    }

    private void clearPublicKey() {
        this.bitField0_ &= -5;
        this.publicKey_ = getDefaultInstance().getPublicKey();
    }

    private void clearSignedPeerRecord() {
        this.bitField0_ &= -17;
        this.signedPeerRecord_ = getDefaultInstance().getSignedPeerRecord();
    }

    private void ensureListenAddrsIsMutable() {
        Internal.ProtobufList listenAddrs = this.listenAddrs_;
        if (!listenAddrs.isModifiable()) {
            this.listenAddrs_ = GeneratedMessageLite.mutableCopy(listenAddrs);
        }

    }

    private void ensureProtocolsIsMutable() {
        Internal.ProtobufList protocols = this.protocols_;
        if (!protocols.isModifiable()) {
            this.protocols_ = GeneratedMessageLite.mutableCopy(protocols);
        }

    }

    public static IdentifyOuterClass$Identify getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Accessors used by the builder to reach the private mutators.
    static void appendListenAddr(IdentifyOuterClass$Identify identify, ByteString value) {
        identify.addListenAddrs(value);
    }

    static void appendProtocol(IdentifyOuterClass$Identify identify, String value) {
        identify.addProtocols(value);
    }

    static void applyAgentVersion(IdentifyOuterClass$Identify identify, String value) {
        identify.setAgentVersion(value);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static void applyProtocolVersion(IdentifyOuterClass$Identify identify, String value) {
        identify.setProtocolVersion(value);
    }

    static void applyPublicKey(IdentifyOuterClass$Identify identify, ByteString value) {
        identify.setPublicKey(value);
    }

    static IdentifyOuterClass$Identify sharedDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void setAgentVersion(String value) {
        value.getClass();
        this.bitField0_ |= 2;
        this.agentVersion_ = value;
    }

    private void setAgentVersionBytes(ByteString value) {
        this.agentVersion_ = value.toStringUtf8();
        this.bitField0_ |= 2;
    }

    private void setListenAddrs(int index, ByteString value) {
        value.getClass();
        this.ensureListenAddrsIsMutable();
        this.listenAddrs_.set(index, value);
    }

    private void setObservedAddr(ByteString value) {
        value.getClass();
        this.bitField0_ |= 8;
        this.observedAddr_ = value;
    }

    private void setProtocolVersion(String value) {
        value.getClass();
        this.bitField0_ |= 1;
        this.protocolVersion_ = value;
    }

    private void setProtocolVersionBytes(ByteString value) {
        this.protocolVersion_ = value.toStringUtf8();
        this.bitField0_ |= 1;
    }

    private void setProtocols(int index, String value) {
        value.getClass();
        this.ensureProtocolsIsMutable();
        this.protocols_.set(index, value);
    }

    private void setPublicKey(ByteString value) {
        value.getClass();
        this.bitField0_ |= 4;
        this.publicKey_ = value;
    }

    private void setSignedPeerRecord(ByteString value) {
        value.getClass();
        this.bitField0_ |= 16;
        this.signedPeerRecord_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case BUILD_MESSAGE_INFO:
                Object[] fieldNames = new Object[]{"bitField0_", "publicKey_", "listenAddrs_", "protocols_", "observedAddr_", "protocolVersion_", "agentVersion_", "signedPeerRecord_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0007\0\u0001\u0001\b\u0007\0\u0002\0\u0001\u100a\u0002\u0002\u001c\u0003\u001a\u0004\u100a\u0003\u0005\u1008\0\u0006\u1008\u0001\b\u100a\u0004", fieldNames);
            case NEW_BUILDER:
                return new IdentifyOuterClass$Identify.IdentifyBuilder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new IdentifyOuterClass$Identify();
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (IdentifyOuterClass$Identify.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getAgentVersion() {
        return this.agentVersion_;
    }

    public ByteString getAgentVersionBytes() {
        return ByteString.copyFromUtf8(this.agentVersion_);
    }

    public ByteString getListenAddrs(int index) {
        return (ByteString) this.listenAddrs_.get(index);
    }

    public int getListenAddrsCount() {
        return this.listenAddrs_.size();
    }

    public List<ByteString> getListenAddrsList() {
        return this.listenAddrs_;
    }

    public ByteString getObservedAddr() {
        return this.observedAddr_;
    }

    public String getProtocolVersion() {
        return this.protocolVersion_;
    }

    public ByteString getProtocolVersionBytes() {
        return ByteString.copyFromUtf8(this.protocolVersion_);
    }

    public String getProtocols(int index) {
        return (String) this.protocols_.get(index);
    }

    public ByteString getProtocolsBytes(int index) {
        return ByteString.copyFromUtf8((String) this.protocols_.get(index));
    }

    public int getProtocolsCount() {
        return this.protocols_.size();
    }

    public List<String> getProtocolsList() {
        return this.protocols_;
    }

    public ByteString getPublicKey() {
        return this.publicKey_;
    }

    public ByteString getSignedPeerRecord() {
        return this.signedPeerRecord_;
    }

    public boolean hasAgentVersion() {
        return (this.bitField0_ & 2) != 0;
    }

    public boolean hasObservedAddr() {
        return (this.bitField0_ & 8) != 0;
    }

    public boolean hasProtocolVersion() {
        return (this.bitField0_ & 1) != 0;
    }

    public boolean hasPublicKey() {
        return (this.bitField0_ & 4) != 0;
    }

    public boolean hasSignedPeerRecord() {
        return (this.bitField0_ & 16) != 0;
    }

    static {
        DEFAULT_INSTANCE = new IdentifyOuterClass$Identify();
        GeneratedMessageLite.registerDefaultInstance(IdentifyOuterClass$Identify.class, DEFAULT_INSTANCE);
    }

    public static final class IdentifyBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        private IdentifyBuilder() {
            super(IdentifyOuterClass$Identify.sharedDefaultInstance());
        }

        public IdentifyBuilder setAgentVersion(String value) {
            this.copyOnWrite();
            IdentifyOuterClass$Identify.applyAgentVersion((IdentifyOuterClass$Identify) this.instance, value);
            return this;
        }

        public IdentifyBuilder setProtocolVersion(String value) {
            this.copyOnWrite();
            IdentifyOuterClass$Identify.applyProtocolVersion((IdentifyOuterClass$Identify) this.instance, value);
            return this;
        }

        public IdentifyBuilder setPublicKey(ByteString value) {
            this.copyOnWrite();
            IdentifyOuterClass$Identify.applyPublicKey((IdentifyOuterClass$Identify) this.instance, value);
            return this;
        }

        public IdentifyBuilder addListenAddr(ByteString value) {
            this.copyOnWrite();
            IdentifyOuterClass$Identify.appendListenAddr((IdentifyOuterClass$Identify) this.instance, value);
            return this;
        }

        public IdentifyBuilder addProtocol(String value) {
            this.copyOnWrite();
            IdentifyOuterClass$Identify.appendProtocol((IdentifyOuterClass$Identify) this.instance, value);
            return this;
        }
    }
}
