package tech.welvirix.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Dht$Message extends GeneratedMessageLite<Dht$Message, Dht$Message.MessageBuilder> implements MessageLiteOrBuilder {

    public static final int CLOSERPEERS_FIELD_NUMBER = 8;
    public static final int CLUSTERLEVELRAW_FIELD_NUMBER = 10;
    public static final int KEY_FIELD_NUMBER = 2;
    public static final int PROVIDERPEERS_FIELD_NUMBER = 9;
    public static final int TYPE_FIELD_NUMBER = 1;
    private static final Dht$Message DEFAULT_INSTANCE;
    private static volatile Parser<Dht$Message> PARSER;
    private int clusterLevelRaw_;
    private int type_;
    private com.google.protobuf.ByteString key_ = com.google.protobuf.ByteString.EMPTY;
    private Internal.ProtobufList<Peer> closerPeers_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<Peer> providerPeers_ = GeneratedMessageLite.emptyProtobufList();

    static {
        Dht$Message dht$Message = new Dht$Message();
        DEFAULT_INSTANCE = dht$Message;
        GeneratedMessageLite.registerDefaultInstance(Dht$Message.class, dht$Message);
    }

    private Dht$Message() {
    }

    private void addAllCloserPeers(Iterable<? extends Peer> iterable) {
        ensureCloserPeersIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, this.closerPeers_);
    }

    private void addAllProviderPeers(Iterable<? extends Peer> iterable) {
        ensureProviderPeersIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, this.providerPeers_);
    }

    private void addCloserPeers(Peer info) {
        info.getClass();
        ensureCloserPeersIsMutable();
        this.closerPeers_.add(info);
    }

    private void addCloserPeers(int i, Peer info) {
        info.getClass();
        ensureCloserPeersIsMutable();
        this.closerPeers_.add(i, info);
    }

    private void addProviderPeers(Peer info) {
        info.getClass();
        ensureProviderPeersIsMutable();
        this.providerPeers_.add(info);
    }

    private void addProviderPeers(int i, Peer info) {
        info.getClass();
        ensureProviderPeersIsMutable();
        this.providerPeers_.add(i, info);
    }

    private void clearCloserPeers() {
        this.closerPeers_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearClusterLevelRaw() {
        this.clusterLevelRaw_ = 0;
    }

    private void clearKey() {
        this.key_ = getDefaultInstance().getKey();
    }

    private void clearProviderPeers() {
        this.providerPeers_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearType() {
        this.type_ = 0;
    }

    private void ensureCloserPeersIsMutable() {
        Internal.ProtobufList<Peer> list = this.closerPeers_;
        if (!list.isModifiable()) {
            this.closerPeers_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    private void ensureProviderPeersIsMutable() {
        Internal.ProtobufList<Peer> list = this.providerPeers_;
        if (!list.isModifiable()) {
            this.providerPeers_ = GeneratedMessageLite.mutableCopy(list);
        }
    }

    public static Dht$Message getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Accessors used by the builder
    static void applyClusterLevelRaw(Dht$Message message, int i) {
        message.setClusterLevelRaw(i);
    }

    static void applyKey(Dht$Message message, com.google.protobuf.ByteString bytes) {
        message.setKey(bytes);
    }

    static void applyType(Dht$Message message, Dht$Message.MessageType messageType) {
        message.setType(messageType);
    }

    static Dht$Message defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Dht$Message.MessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Dht$Message.MessageBuilder newBuilder(Dht$Message message) {
        return DEFAULT_INSTANCE.createBuilder(message);
    }

    public static Dht$Message parseDelimitedFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Dht$Message parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Dht$Message parseFrom(ByteBuffer byteBuffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Dht$Message parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Dht$Message parseFrom(com.google.protobuf.ByteString bytes)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Dht$Message parseFrom(com.google.protobuf.ByteString bytes, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Dht$Message parseFrom(com.google.protobuf.CodedInputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Dht$Message parseFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Dht$Message parseFrom(InputStream inputStream)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Dht$Message parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Dht$Message parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Dht$Message parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<Dht$Message> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeCloserPeers(int i) {
        ensureCloserPeersIsMutable();
        this.closerPeers_.remove(i);
    }

    private void removeProviderPeers(int i) {
        ensureProviderPeersIsMutable();
        this.providerPeers_.remove(i);
    }

    private void setCloserPeers(int i, Peer info) {
        info.getClass();
        ensureCloserPeersIsMutable();
        this.closerPeers_.set(i, info);
    }

    private void setClusterLevelRaw(int i) {
        this.clusterLevelRaw_ = i;
    }

    private void setKey(com.google.protobuf.ByteString bytes) {
        bytes.getClass();
        this.key_ = bytes;
    }

    private void setProviderPeers(int i, Peer info) {
        info.getClass();
        ensureProviderPeersIsMutable();
        this.providerPeers_.set(i, info);
    }

    private void setType(Dht$Message.MessageType messageType) {
        this.type_ = messageType.getNumber();
    }

    private void setTypeValue(int i) {
        this.type_ = i;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Dht$Message();
            case NEW_BUILDER:
                return new Dht$Message.MessageBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\n\u0005\u0000\u0002\u0000\u0001\f\u0002\n\b\u001b\t\u001b\n\u0004", new Object[]{"type_", "key_", "closerPeers_", Peer.class, "providerPeers_", Peer.class, "clusterLevelRaw_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Dht$Message> parser = PARSER;
                if (parser == null) {
                    synchronized (Dht$Message.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public Peer getCloserPeers(int i) {
        return this.closerPeers_.get(i);
    }

    public int getCloserPeersCount() {
        return this.closerPeers_.size();
    }

    public List<Peer> getCloserPeersList() {
        return this.closerPeers_;
    }

    public Dht$Message.PeerOrBuilder getCloserPeersOrBuilder(int i) {
        return this.closerPeers_.get(i);
    }

    public List<? extends Dht$Message.PeerOrBuilder> getCloserPeersOrBuilderList() {
        return this.closerPeers_;
    }

    public int getClusterLevelRaw() {
        return this.clusterLevelRaw_;
    }

    public com.google.protobuf.ByteString getKey() {
        return this.key_;
    }

    public Peer getProviderPeers(int i) {
        return this.providerPeers_.get(i);
    }

    public int getProviderPeersCount() {
        return this.providerPeers_.size();
    }

    public List<Peer> getProviderPeersList() {
        return this.providerPeers_;
    }

    public Dht$Message.PeerOrBuilder getProviderPeersOrBuilder(int i) {
        return this.providerPeers_.get(i);
    }

    public List<? extends Dht$Message.PeerOrBuilder> getProviderPeersOrBuilderList() {
        return this.providerPeers_;
    }

    public Dht$Message.MessageType getType() {
        Dht$Message.MessageType forNumber = Dht$Message.MessageType.fromNumber(this.type_);
        return forNumber == null ? Dht$Message.MessageType.UNRECOGNIZED : forNumber;
    }

    public int getTypeValue() {
        return this.type_;
    }

    public static final class MessageBuilder extends GeneratedMessageLite.Builder<Dht$Message, Dht$Message.MessageBuilder> implements MessageLiteOrBuilder {
        private MessageBuilder() {
            super(Dht$Message.defaultInstance());
        }

        public Dht$Message.MessageBuilder setType(Dht$Message.MessageType messageType) {
            copyOnWrite();
            Dht$Message.applyType(this.instance, messageType);
            return this;
        }

        public Dht$Message.MessageBuilder setClusterLevelRaw(int i) {
            copyOnWrite();
            Dht$Message.applyClusterLevelRaw(this.instance, i);
            return this;
        }

        public Dht$Message.MessageBuilder setKey(com.google.protobuf.ByteString bytes) {
            copyOnWrite();
            Dht$Message.applyKey(this.instance, bytes);
            return this;
        }
    }

    public enum MessageType implements Internal.EnumLite {
        PUT_VALUE(0),
        GET_VALUE(1),
        ADD_PROVIDER(2),
        GET_PROVIDERS(3),
        FIND_NODE(4),
        PING(5),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<Dht$Message.MessageType> typeConverter;
        private final int number;

        static {
            typeConverter = new Internal.EnumLiteMap<Dht$Message.MessageType>() {
                @Override
                public Dht$Message.MessageType findValueByNumber(int i) {
                    return Dht$Message.MessageType.fromNumber(i);
                }
            };
        }

        MessageType(int i) {
            this.number = i;
        }

        public static Dht$Message.MessageType fromNumber(int i) {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i != 5) {
                                    return null;
                                }
                                return PING;
                            }
                            return FIND_NODE;
                        }
                        return GET_PROVIDERS;
                    }
                    return ADD_PROVIDER;
                }
                return GET_VALUE;
            }
            return PUT_VALUE;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.number;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public static final class Peer extends GeneratedMessageLite<Peer, Peer.PeerBuilder> implements PeerOrBuilder {

        public static final int ADDRS_FIELD_NUMBER = 2;
        public static final int CONNECTION_FIELD_NUMBER = 3;
        public static final int ID_FIELD_NUMBER = 1;
        private static final Peer DEFAULT_INSTANCE;
        private static volatile Parser<Peer> PARSER;
        private int connection_;
        private com.google.protobuf.ByteString id_ = com.google.protobuf.ByteString.EMPTY;
        private Internal.ProtobufList<com.google.protobuf.ByteString> addrs_ = GeneratedMessageLite.emptyProtobufList();

        static {
            Peer info = new Peer();
            DEFAULT_INSTANCE = info;
            GeneratedMessageLite.registerDefaultInstance(Peer.class, info);
        }

        private Peer() {
        }

        private void addAddrs(com.google.protobuf.ByteString bytes) {
            bytes.getClass();
            ensureAddrsIsMutable();
            this.addrs_.add(bytes);
        }

        private void addAllAddrs(Iterable<? extends com.google.protobuf.ByteString> iterable) {
            ensureAddrsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(iterable, this.addrs_);
        }

        private void clearAddrs() {
            this.addrs_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void clearConnection() {
            this.connection_ = 0;
        }

        private void clearId() {
            this.id_ = getDefaultInstance().getId();
        }

        private void ensureAddrsIsMutable() {
            Internal.ProtobufList<com.google.protobuf.ByteString> list = this.addrs_;
            if (!list.isModifiable()) {
                this.addrs_ = GeneratedMessageLite.mutableCopy(list);
            }
        }

        public static Peer getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        static Peer defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Peer.PeerBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Peer.PeerBuilder newBuilder(Peer info) {
            return DEFAULT_INSTANCE.createBuilder(info);
        }

        public static Peer parseDelimitedFrom(InputStream inputStream)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Peer parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static Peer parseFrom(ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Peer parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
        }

        public static Peer parseFrom(com.google.protobuf.ByteString bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static Peer parseFrom(com.google.protobuf.ByteString bytes, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
        }

        public static Peer parseFrom(com.google.protobuf.CodedInputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Peer parseFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Peer parseFrom(InputStream inputStream)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Peer parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static Peer parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Peer parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Parser<Peer> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setAddrs(int i, com.google.protobuf.ByteString bytes) {
            bytes.getClass();
            ensureAddrsIsMutable();
            this.addrs_.set(i, bytes);
        }

        private void setConnection(Dht$Message.ConnectionType connectionType) {
            this.connection_ = connectionType.getNumber();
        }

        private void setConnectionValue(int i) {
            this.connection_ = i;
        }

        private void setId(com.google.protobuf.ByteString bytes) {
            bytes.getClass();
            this.id_ = bytes;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Peer();
                case NEW_BUILDER:
                    return new Peer.PeerBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\n\u0002\u001c\u0003\f", new Object[]{"id_", "addrs_", "connection_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Peer> parser = PARSER;
                    if (parser == null) {
                        synchronized (Peer.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public com.google.protobuf.ByteString getAddrs(int i) {
            return this.addrs_.get(i);
        }

        public int getAddrsCount() {
            return this.addrs_.size();
        }

        public List<com.google.protobuf.ByteString> getAddrsList() {
            return this.addrs_;
        }

        public Dht$Message.ConnectionType getConnection() {
            Dht$Message.ConnectionType forNumber = Dht$Message.ConnectionType.fromNumber(this.connection_);
            return forNumber == null ? Dht$Message.ConnectionType.UNRECOGNIZED : forNumber;
        }

        public int getConnectionValue() {
            return this.connection_;
        }

        public com.google.protobuf.ByteString getId() {
            return this.id_;
        }

        public static final class PeerBuilder extends GeneratedMessageLite.Builder<Peer, Peer.PeerBuilder> implements PeerOrBuilder {
            private PeerBuilder() {
                super(Peer.defaultInstance());
            }
        }
    }

    public interface PeerOrBuilder extends MessageLiteOrBuilder {
    }

    public enum ConnectionType implements Internal.EnumLite {
        NOT_CONNECTED(0),
        CONNECTED(1),
        CAN_CONNECT(2),
        CANNOT_CONNECT(3),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<Dht$Message.ConnectionType> connectionConverter;
        private final int number;

        static {
            connectionConverter = new Internal.EnumLiteMap<Dht$Message.ConnectionType>() {
                @Override
                public Dht$Message.ConnectionType findValueByNumber(int i) {
                    return Dht$Message.ConnectionType.fromNumber(i);
                }
            };
        }

        ConnectionType(int i) {
            this.number = i;
        }

        public static Dht$Message.ConnectionType fromNumber(int i) {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            return null;
                        }
                        return CANNOT_CONNECT;
                    }
                    return CAN_CONNECT;
                }
                return CONNECTED;
            }
            return NOT_CONNECTED;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.number;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
