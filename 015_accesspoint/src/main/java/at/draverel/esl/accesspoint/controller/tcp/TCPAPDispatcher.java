/*
 * Keeps TCP links between this controller and thin access points in one of two directions. In
 * inbound mode the controller dials each access point and keeps its channel in a map keyed by
 * access point id. In outbound mode access points dial in to listening server channels, and their
 * connections are tracked by a multiplex container. LANCOM access points follow their own pair of
 * settings and every other type shares a second pair. periodicInitialization copies the settings
 * into the inner ThinModeLogic, and the change markers it computes there steer the other hooks
 * until the next refresh; forwardMessage uses the same flags to pick a route and queues the write
 * on the shared TCPCore.
 */
package at.draverel.esl.accesspoint.controller.tcp;

import at.draverel.esl.accesspoint.AccessPointConnectionManager;
import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.TCPReplyReceiver;
import at.draverel.esl.accesspoint.controller.AccessPointModel;
import at.draverel.esl.accesspoint.controller.BaseAPDispatcher;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.esl.accesspoint.controller.tcp.server.APCProtocolStrategyFactory;
import at.draverel.esl.accesspoint.controller.tcp.server.APCProviderHolder;
import at.draverel.esl.accesspoint.controller.tcp.server.APCTcpMultiplexContainer;
import at.draverel.esl.accesspoint.tcp.ProtocolSide;
import at.draverel.esl.accesspoint.tcp.SlotChannelHandler;
import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.accesspoint.tcp.TCPHolder;
import at.draverel.esl.accesspoint.tcp.ThinAPProtocolV20Strategy;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPConnectionParameters;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.TCPServerChannel;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.extern.TCPTLSConfiguration;
import at.draverel.toolkit.tcp.tasks.WriteTask;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public class TCPAPDispatcher extends BaseAPDispatcher<TCPAccessPoint> implements AccessPointConnectionManager {

    private static final ESLLogger logger = ESLLogger.getLogger(TCPAPDispatcher.class);

    /**
     * Inbound clients only, keyed by access point id. It is a ConcurrentHashMap, so several
     * methods below can remove entries through entry-set or key-set iterators while looping over
     * it.
     */
    private final Map<Integer, TCPHolder> apId2ClientMapping = new ConcurrentHashMap<>();
    /**
     * Outbound bookkeeping from access point id to TCPCore connection id; it is also handed to
     * every server channel's protocol strategy factory, so connections accepted there end up in
     * this same container.
     */
    private APCTcpMultiplexContainer multiplexContainer;
    private ThinModeLogic thinModeLogic;
    private TCPCore tcpCore;
    private TCPCoreConfig tcpConfig;
    private TCPAccessPointSettings apSettings;

    /**
     * Builds a TLS server configuration from the given key and trust managers and reuses it for
     * every inbound and server channel. The ports inside thinModeLogic stay at -1 until the first
     * updateConfigFlags call. start() runs only after the core is running and every field is
     * assigned.
     */
    public TCPAPDispatcher(AccessPointModel<TCPAccessPoint> model, TCPAccessPointSettings accessPointSettings,
                           TCPTLSConfiguration tcpTLSConfiguration) throws IOException, GeneralSecurityException {
        super(model);

        tcpConfig = TCPCoreConfig.createTLSServerDefault(tcpTLSConfiguration.getKeyManagers(),
                tcpTLSConfiguration.getTrustManagers());

        multiplexContainer = new APCTcpMultiplexContainer();
        apSettings = accessPointSettings;
        thinModeLogic = new ThinModeLogic(apSettings.lancomUseTcpThinMode(), apSettings.lancomUseTcpThinOutboundMode(),
                apSettings.useThinMode(), apSettings.accessPointsUseOutboundMode());

        tcpCore = new TCPCore(tcpConfig);
        tcpCore.start();

        start();
    }

    @Override
    protected void innerShutdown() {
        for (TCPHolder holder : apId2ClientMapping.values()) {
            holder.shutdown();
        }
        apId2ClientMapping.clear();
        tcpCore.shutdown();
    }

    private boolean isClientAvailable(int apId) {
        return apId2ClientMapping.containsKey(apId);
    }

    /**
     * Opens one inbound connection to the access point described by the configuration, using TLS
     * or plain TCP according to the inbound TLS flag. The reply receiver gets the slot channel
     * handler and serves as both text and binary packet destination, so all replies land on that
     * access point. The holder is set as status and daemon-info provider even if channel creation
     * fails. It is stored in the map only on success, so a failed attempt is simply tried again on
     * the next cycle.
     */
    private void createClient(ThinAccessPointConfiguration configuration) {
        TCPAccessPoint accessPoint = model.getAccessPoint(configuration);

        TCPCommunicationChannel channel = null;
        if (thinModeLogic.doesInboundModeUseTLS()) {
            channel = tcpCore.createTCPCommunicationChannel(tcpConfig, TCPConnectionParameters.TCP_TLS_AS_SERVER);
        } else {
            channel = tcpCore.createTCPCommunicationChannel(tcpConfig, TCPConnectionParameters.BASIC_TCP);
        }

        if (channel != null) {
            ThinAPProtocolV20Strategy protocolStrategy = new ThinAPProtocolV20Strategy(tcpConfig.getInputBufferSize(),
                    configuration.getAccessPointId(), ProtocolSide.ACCESS_POINT_CONTROLLER);

            TCPReplyReceiver replyReceiver = accessPoint.getReplyReceiver();

            SlotChannelHandler slotChannelHandler = new SlotChannelHandler(configuration.getAccessPointId(),
                    accessPoint, accessPoint.getWirelessTransmitter());
            replyReceiver.setSlotChannelHandler(slotChannelHandler);
            protocolStrategy.setTextPacketDestinationStrategy(replyReceiver);
            protocolStrategy.setBinaryPacketDestinationStrategy(replyReceiver);

            TCPHolder holder = new TCPHolder(slotChannelHandler, channel);
            accessPoint.setChannelStatusProvider(holder);
            accessPoint.setDaemonInfoProvider(holder);

            // Registration, protocol strategy, connect, then map entry: the connection is started
            // only after the core knows the channel and the channel can parse incoming data.
            if (channel.creationSuccessful()) {
                tcpCore.register(channel);

                channel.setProtocolStrategy(protocolStrategy);

                initiateConnection(channel, configuration);

                apId2ClientMapping.put(configuration.getAccessPointId(), holder);
            }
        }
    }

    /**
     * Precondition: the map must hold an entry for this id (callers check isClientAvailable
     * first), otherwise holder is null and the call throws. A new connect is started only when the
     * channel reports that it can connect.
     */
    private void reconnectClientIfNecessary(ThinAccessPointConfiguration configuration) {
        TCPHolder holder = apId2ClientMapping.get(configuration.getAccessPointId());
        TCPCommunicationChannel channel = holder.getChannel();
        if (channel.canConnect()) {
            logger.info("Doing a reconnect.");
            initiateConnection(channel, configuration);
        }
    }

    /**
     * Picks the remote port. A SIMULATED type uses the configured remote port, for example 9000
     * stays 9000. Every other type ignores the configured port and uses 7354 when inbound mode
     * uses TLS and 7353 when it does not.
     */
    private void initiateConnection(TCPCommunicationChannel channel, ThinAccessPointConfiguration configuration) {
        int selectedTargetPort = 0;

        // for simulated APs, always take what is configured
        if (AccessPointTypeMapping.getType(configuration.getAccessPointId()) == AccessPointType.SIMULATED) {
            selectedTargetPort = configuration.getRemotePort();
        } else {
            // consider TLS
            selectedTargetPort = (thinModeLogic.doesInboundModeUseTLS()) ? 7354 : 7353;
        }

        channel.establishConnection(configuration.getRemoteAddress(), selectedTargetPort, tcpCore);

        logger.info("Initiated the connection to: [%s - %d]", configuration.getRemoteAddress(), selectedTargetPort);
    }

    /**
     * Drops inbound clients whose channel is closed, or which have been idle for more than 120000
     * ms (two minutes). A last activity time of 0 never counts as a timeout, so a channel with no
     * activity yet is kept. Example: last activity 1000, now 121001 gives an idle time of 120001,
     * so the entry is removed. The entry leaves the map before its holder is shut down, and the
     * current time is read once for the whole pass.
     */
    private void checkAndRemoveTimedoutConnections(Collection<ThinAccessPointConfiguration> runningConfigurations) {
        Iterator<Map.Entry<Integer, TCPHolder>> iterator = this.apId2ClientMapping.entrySet().iterator();
        long currentTime = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TCPHolder> entry = iterator.next();
            TCPCommunicationChannel channel = entry.getValue().getChannel();
            if (channel.isClosed()
                    || (channel.getLastActivityTime() > 0 && (currentTime - channel.getLastActivityTime()) > 120000)) {
                iterator.remove();
                entry.getValue().shutdown();
            }
        }
    }

    /**
     * Adds the access point to the multiplex container. When add returns a connection id and the
     * core still has a channel under that id, that channel's operation is shut down. A null id or
     * a missing channel leaves everything as it is.
     */
    private void innerAddAndShutdownCommChannelFor(ThinAccessPointConfiguration config) {
        Integer tempConnId = multiplexContainer.add(model.getAccessPoint(config));
        if (tempConnId != null) {
            TCPCommunicationChannel commChannel = tcpCore.getChannelBy(tempConnId);
            if (commChannel != null) {
                commChannel.shutdownOperation();
            }
        }
    }

    @Override
    protected void createClientsIfNotPresentFor(Collection<ThinAccessPointConfiguration> runningConfigurations) {
        checkAndRemoveTimedoutConnections(runningConfigurations);

        for (ThinAccessPointConfiguration config : runningConfigurations) {
            AccessPointType type = AccessPointTypeMapping.getType(config.getAccessPointId());

            if (type == AccessPointType.LANCOM) {
                if (thinModeLogic.lancomUseTcpThinMode()) {
                    if (thinModeLogic.lancomUseTcpThinOutboundMode()) {
                        innerAddAndShutdownCommChannelFor(config);
                    } else {
                        if (!isClientAvailable(config.getAccessPointId())) {
                            createClient(config);
                        } else {
                            reconnectClientIfNecessary(config);
                        }
                    }
                }
            } else {
                if (thinModeLogic.shouldApsUseInboundMode()) {
                    if (!isClientAvailable(config.getAccessPointId())) {
                        createClient(config);
                    } else {
                        reconnectClientIfNecessary(config);
                    }
                }

                if (thinModeLogic.shouldApsUseOutboundMode()) {
                    innerAddAndShutdownCommChannelFor(config);
                }
            }
        }
    }

    /**
     * Shuts down and removes inbound clients by type. With negate false it removes those of
     * exactly apType; with negate true it removes every other type. The callers pass LANCOM with
     * true to mean all non-LANCOM access points.
     */
    private void removeAllClientsInMapping(AccessPointType apType, boolean negate) {
        Iterator<Map.Entry<Integer, TCPHolder>> entryIterator = apId2ClientMapping.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<Integer, TCPHolder> entry = entryIterator.next();

            AccessPointType tempType = AccessPointTypeMapping.getType(entry.getKey());

            // decide what to remove from current mapping
            if (negate) {
                if (tempType != apType) {
                    entry.getValue().shutdown();
                    entryIterator.remove();
                }
            } else {
                if (tempType == apType) {
                    entry.getValue().shutdown();
                    entryIterator.remove();
                }
            }
        }
    }

    /**
     * Schedules every given access point id for removal from the multiplex container, and shuts
     * down the channel behind any connection id it returns. Ids the container does not hold yield
     * null and are skipped.
     */
    private void removeAllClientsForApOutbound(Collection<ThinAccessPointConfiguration> runningConfigurations) {
        for (ThinAccessPointConfiguration config : runningConfigurations) {
            Integer tempConnId = multiplexContainer.scheduleForRemoval(config.getAccessPointId());
            if (tempConnId != null) {
                TCPCommunicationChannel commChannel = tcpCore.getChannelBy(tempConnId);
                if (commChannel != null) {
                    commChannel.shutdownOperation();
                }
            }
        }
    }

    /**
     * Only the ids returned by createDiff for the given configurations are considered. The same
     * type filter as removeAllClientsInMapping then applies: negate false keeps exactly the given
     * type, negate true keeps every other type. Each match is scheduled for removal, and the core
     * channel behind the returned connection id is shut down if it is still present.
     */
    private void removeAndShutdownFromMultiplex(Collection<ThinAccessPointConfiguration> inputConfigs,
                                                AccessPointType type, boolean negate) {
        List<Integer> configuredApIds = multiplexContainer.createDiff(inputConfigs);

        for (Integer apId : configuredApIds) {
            // decide what to remove from current configured list
            if (negate) {
                if (AccessPointTypeMapping.getType(apId) != type) {
                    Integer tempConnId = multiplexContainer.scheduleForRemoval(apId);
                    if (tempConnId != null) {
                        TCPCommunicationChannel commChannel = tcpCore.getChannelBy(tempConnId);
                        if (commChannel != null) {
                            commChannel.shutdownOperation();
                        }
                    }
                }
            } else {
                if (AccessPointTypeMapping.getType(apId) == type) {
                    Integer tempConnId = multiplexContainer.scheduleForRemoval(apId);
                    if (tempConnId != null) {
                        TCPCommunicationChannel commChannel = tcpCore.getChannelBy(tempConnId);
                        if (commChannel != null) {
                            commChannel.shutdownOperation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan over apConfigs for a matching id. When there is none, the client is shut down
     * and then removed through the caller's key-set iterator, so the removal hits the set that is
     * being iterated. With an empty apConfigs list every client passed in here is removed.
     */
    private void innerLoopConfigsRemoveClient(Iterator<Integer> clientIterator, int apId,
                                              List<ThinAccessPointConfiguration> apConfigs) {
        boolean hasNoConfig = true;
        for (ThinAccessPointConfiguration config : apConfigs) {
            if (config.getAccessPointId() == apId) {
                hasNoConfig = false;
                break;
            }
        }

        if (hasNoConfig) {
            Shutdownable client = apId2ClientMapping.get(apId);
            if (client != null) {
                client.shutdown();
            }
            clientIterator.remove();
        }
    }

    /**
     * Walks the ids in the inbound map, applies the type filter (negate true means every type
     * except apType), and removes matching clients that have no running configuration.
     */
    private void innerRemoveClientWithNoConfig(List<ThinAccessPointConfiguration> apConfigs,
                                               AccessPointType apType, boolean negate) {
        Iterator<Integer> clientIterator = apId2ClientMapping.keySet().iterator();

        while (clientIterator.hasNext()) {
            int apId = clientIterator.next();

            AccessPointType tempType = AccessPointTypeMapping.getType(apId);

            // decide what to loop
            if (negate) {
                if (tempType != apType) {
                    innerLoopConfigsRemoveClient(clientIterator, apId, apConfigs);
                }
            } else {
                if (tempType == apType) {
                    innerLoopConfigsRemoveClient(clientIterator, apId, apConfigs);
                }
            }
        }
    }

    @Override
    protected void removeClientsWithNoConfigIn(Collection<ThinAccessPointConfiguration> runningConfigurations) {
        List<ThinAccessPointConfiguration> lancomAps = new LinkedList<>();
        List<ThinAccessPointConfiguration> otherAps = new LinkedList<>();

        for (ThinAccessPointConfiguration tapc : runningConfigurations) {
            if (AccessPointTypeMapping.getType(tapc.getAccessPointId()) == AccessPointType.LANCOM) {
                lancomAps.add(tapc);
            } else {
                otherAps.add(tapc);
            }
        }

        if (thinModeLogic.lancomUseTcpThinMode()) {
            if (thinModeLogic.lancomUseTcpThinOutboundMode()) {
                if (thinModeLogic.hasLancomModeChanged()) {
                    removeAllClientsInMapping(AccessPointType.LANCOM, false);
                }
                removeAndShutdownFromMultiplex(lancomAps, AccessPointType.LANCOM, false);
            } else {
                if (thinModeLogic.hasLancomModeChanged()) {
                    removeAllClientsForApOutbound(lancomAps);
                }
                innerRemoveClientWithNoConfig(lancomAps, AccessPointType.LANCOM, false);
            }
        } else {
            if (thinModeLogic.hasLancomModeChanged()) {
                removeAllClientsInMapping(AccessPointType.LANCOM, false);
                removeAllClientsForApOutbound(lancomAps);
            }
        }

        if (thinModeLogic.useThinMode()) {
            if (thinModeLogic.useOutboundMode()) {
                if (thinModeLogic.hasModeChanged()) {
                    removeAllClientsInMapping(AccessPointType.LANCOM, true);
                }
                removeAndShutdownFromMultiplex(otherAps, AccessPointType.LANCOM, true);
            } else {
                if (thinModeLogic.hasModeChanged()) {
                    removeAllClientsForApOutbound(otherAps);
                }
                innerRemoveClientWithNoConfig(otherAps, AccessPointType.LANCOM, true);
            }
        } else {
            if (thinModeLogic.hasModeChanged()) {
                removeAllClientsInMapping(AccessPointType.LANCOM, true);
                removeAllClientsForApOutbound(otherAps);
            }
        }
    }

    /**
     * Looks up the outbound connection id and queues a write task on the core. If the access point
     * has no connection id, or the core has no channel for it, the message is dropped without
     * notice.
     */
    private void innerOutboundModeSubmitMessage(byte[] dataArray, int dataLengthInBytes, int accessPointId) {
        Integer connId = multiplexContainer.getConnectionId(accessPointId);
        if (connId != null) {
            TCPCommunicationChannel commChannel = tcpCore.getChannelBy(connId);
            if (commChannel != null) {
                tcpCore.submit(new WriteTask(commChannel, dataArray, dataLengthInBytes));
            }
        }
    }

    /**
     * Queues the write on the stored inbound channel; with no client for this id the message is
     * dropped.
     */
    private void innerInboundModeSubmitMessage(byte[] dataArray, int dataLengthInBytes, int accessPointId) {
        TCPHolder tcpHolder = apId2ClientMapping.get(accessPointId);
        if (tcpHolder != null) {
            tcpCore.submit(new WriteTask(tcpHolder.getChannel(), dataArray, dataLengthInBytes));
        }
    }

    /**
     * The route depends only on the outbound flag of the access point's group:
     * lancomUseTcpThinOutboundMode for LANCOM and useOutboundMode for all other types. The thin
     * mode flags are not consulted here.
     */
    public void forwardMessage(byte[] dataArray, int dataLengthInBytes, int accessPointId) {
        AccessPointType apType = AccessPointTypeMapping.getType(accessPointId);
        if (apType == AccessPointType.LANCOM) {
            if (thinModeLogic.lancomUseTcpThinOutboundMode()) {
                innerOutboundModeSubmitMessage(dataArray, dataLengthInBytes, accessPointId);
            } else {
                innerInboundModeSubmitMessage(dataArray, dataLengthInBytes, accessPointId);
            }
        } else {
            if (thinModeLogic.useOutboundMode()) {
                innerOutboundModeSubmitMessage(dataArray, dataLengthInBytes, accessPointId);
            } else {
                innerInboundModeSubmitMessage(dataArray, dataLengthInBytes, accessPointId);
            }
        }
    }

    @Override
    protected void sendInitMessage(ThinAccessPointConfiguration configuration) throws IOException {
        logger.info("sendInitMessage not needed, for TCP ThinAP, sending the INIT packet is handled otherwise.");
    }

    @Override
    protected boolean shouldSendInitMessage(ThinAccessPointConfiguration configuration) {
        return false;
    }

    /**
     * Online means the last activity plus 120 seconds is not before now and the slot channel
     * remote endpoint is non-empty. A channel with last activity 0 resolves to the epoch plus two
     * minutes, so it reads as offline. Precondition: the map holds this id, otherwise holder is
     * null and the call throws.
     */
    private boolean isAPOnline(Integer apId) {
        TCPHolder holder = apId2ClientMapping.get(apId);
        return !new DateTime(holder.getChannel().getLastActivityTime())
                .plusSeconds(120).isBefore(DateTime.now())
                && !holder.getSlotChannelRemoteEndpoint().isEmpty();
    }

    /**
     * Outbound counterpart of the check above, with the same 120-second rule. It returns false
     * rather than throwing when the access point, the core channel or the provider holder is null.
     */
    private boolean isAPOnline(Integer connId, TCPAccessPoint accessPoint) {
        boolean isOnline = false;
        if (accessPoint != null) {
            TCPCommunicationChannel commChannel = tcpCore.getChannelBy(connId);
            if (commChannel != null) {
                APCProviderHolder providerHolder = accessPoint.getProviderHolder();
                if (providerHolder != null) {
                    isOnline = !new DateTime(commChannel.getLastActivityTime())
                            .plusSeconds(120).isBefore(DateTime.now())
                            && !providerHolder.getSlotChannelRemoteEndpoint().isEmpty();
                }
            }
        }

        return isOnline;
    }

    /**
     * Precondition as for isAPOnline(Integer): the id must be in the inbound map.
     */
    private boolean isTLSUsed(Integer apId) {
        TCPHolder holder = apId2ClientMapping.get(apId);
        return holder.getChannel().isTLSUsed();
    }

    /**
     * Returns false when the access point is null or the core has no channel for the connection
     * id.
     */
    private boolean isTLSUsed(Integer connId, TCPAccessPoint accessPoint) {
        boolean isTLSUsed = false;
        if (accessPoint != null) {
            TCPCommunicationChannel commChannel = tcpCore.getChannelBy(connId);
            if (commChannel != null) {
                isTLSUsed = commChannel.isTLSUsed();
            }
        }

        return isTLSUsed;
    }

    /**
     * Listens on every interface at the non-TLS controller port. Only after a successful bind is
     * the channel registered and stored, which also clears the port-changed marker. After a failed
     * bind nothing is stored, so the next periodicInitialization finds no channel and tries again.
     */
    private void createAndSetupNoTLSServerChannel() {
        TCPServerChannel tcpChannel = TCPServerChannel
                .createTCPServerChannel(tcpConfig, new APCProtocolStrategyFactory(tcpConfig.getInputBufferSize(),
                        multiplexContainer), TCPConnectionParameters.BASIC_TCP);

        if (tcpChannel.bind("*", thinModeLogic.getAccessPointControllerPort())) {
            tcpCore.register(tcpChannel);
            thinModeLogic.updateNoTLSServerChannel(tcpChannel);
        } else {
            logger.error("Could not bind to *:%d. Mentioned port is used for outbound no TLS connections.",
                    thinModeLogic.getAccessPointControllerPort());
        }
    }

    /**
     * Same as the non-TLS listener, but with TLS server parameters on the TLS controller port.
     */
    private void createAndSetupTLSServerChannel() {
        TCPServerChannel tcpChannel = TCPServerChannel
                .createTCPServerChannel(tcpConfig, new APCProtocolStrategyFactory(tcpConfig.getInputBufferSize(),
                        multiplexContainer), TCPConnectionParameters.TCP_TLS_AS_SERVER);

        if (tcpChannel.bind("*", thinModeLogic.getAccessPointControllerTLSPort())) {
            tcpCore.register(tcpChannel);
            thinModeLogic.updateTLSServerChannel(tcpChannel);
        } else {
            logger.error("Could not bind to *:%d. Mentioned port is used for outbound TLS connections.",
                    thinModeLogic.getAccessPointControllerTLSPort());
        }
    }

    @Override
    protected void periodicInitialization() {
        // in case we need to restart the multiplex server channels and check if we should close down the inbound connections
        thinModeLogic.updateConfigFlags(apSettings.lancomUseTcpThinMode(),
                apSettings.lancomUseTcpThinOutboundMode(), apSettings.useThinMode(),
                apSettings.accessPointsUseOutboundMode(), apSettings.accessPointControllerPort(),
                apSettings.accessPointControllerTLSPort(),
                apSettings.areNonTLSConnectionsForOutboundModeDisabled(), apSettings.inboundModeUsesTLS());

        if (thinModeLogic.shouldApsUseOutboundMode() || thinModeLogic.shouldLancomsUseOutboundMode()) {
            if (!thinModeLogic.areNonTLSConnectionsForOutboundModeDisabled()) {
                if (!thinModeLogic.isNoTLSServerChannelPresent()) {
                    createAndSetupNoTLSServerChannel();
                } else if (thinModeLogic.hasNoTLSPortChanged()) {
                    thinModeLogic.closeAndRemoveNoTLSServerChannelIfPresent();
                    createAndSetupNoTLSServerChannel();
                }

                tcpCore.disableNonTLSConnectionRemoval();
            } else {
                thinModeLogic.closeAndRemoveNoTLSServerChannelIfPresent();
                tcpCore.enableNonTLSConnectionRemoval();
            }

            if (!thinModeLogic.isTLSServerChannelPresent()) {
                createAndSetupTLSServerChannel();
            } else if (thinModeLogic.hasTLSPortChanged()) {
                thinModeLogic.closeAndRemoveTLSServerChannelIfPresent();
                createAndSetupTLSServerChannel();
            }
        } else {
            thinModeLogic.closeAndRemoveNoTLSServerChannelIfPresent();
            thinModeLogic.closeAndRemoveTLSServerChannelIfPresent();
        }

        // When the inbound TLS setting flips, all inbound clients are dropped. The next
        // createClientsIfNotPresentFor then reopens them with the channel type and port that match
        // the new setting.
        if (thinModeLogic.shouldApsUseInboundMode() || thinModeLogic.lancomUseTcpThinMode()) {
            if (thinModeLogic.hasSecurityModeForInboundChanged()) {
                for (TCPHolder temp : apId2ClientMapping.values()) {
                    temp.shutdown();
                }
                apId2ClientMapping.clear();
            }
        }
    }

    /**
     * An outbound access point without a connection id is marked OFFLINE. Otherwise the online
     * state and the TLS flag are read from its core channel.
     */
    private void innerSetConnectionStatusForOutbound(ThinAccessPointConfiguration configuration) {
        Integer connId = multiplexContainer.getConnectionId(configuration.getAccessPointId());
        if (connId != null) {
            TCPAccessPoint accessPoint = model.getAccessPoint(configuration.getAccessPointId());
            accessPoint.setConnectionStatus(isAPOnline(connId, accessPoint) ?
                    ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE);
            accessPoint.setProtocolUsingTLS(isTLSUsed(connId, accessPoint));
        } else {
            model.getAccessPoint(configuration.getAccessPointId()).setConnectionStatus(ConnectionStatus.OFFLINE);
        }
    }

    /**
     * An access point without an inbound client is marked OFFLINE. Otherwise the status and TLS
     * flag come from its stored channel, which the containsKey check guarantees is present.
     */
    private void innerSetConnectionStatusForInbound(ThinAccessPointConfiguration configuration) {
        if (apId2ClientMapping.containsKey(configuration.getAccessPointId())) {
            TCPAccessPoint accessPoint = model.getAccessPoint(configuration.getAccessPointId());

            accessPoint.setConnectionStatus(isAPOnline(configuration.getAccessPointId()) ?
                    ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE);
            accessPoint.setProtocolUsingTLS(isTLSUsed(configuration.getAccessPointId()));
        } else {
            model.getAccessPoint(configuration.getAccessPointId()).setConnectionStatus(ConnectionStatus.OFFLINE);
        }
    }

    @Override
    protected void checkConnectionStatus(ThinAccessPointConfiguration configuration) {
        if (AccessPointTypeMapping.getType(configuration.getAccessPointId()) == AccessPointType.LANCOM) {
            if (thinModeLogic.lancomUseTcpThinMode()) {
                if (thinModeLogic.lancomUseTcpThinOutboundMode()) {
                    innerSetConnectionStatusForOutbound(configuration);
                } else {
                    innerSetConnectionStatusForInbound(configuration);
                }
            }
        } else {
            if (thinModeLogic.useThinMode()) {
                if (thinModeLogic.useOutboundMode()) {
                    innerSetConnectionStatusForOutbound(configuration);
                } else {
                    innerSetConnectionStatusForInbound(configuration);
                }
            }
        }
    }

    /**
     * Holds the current mode, port and TLS settings along with markers that record whether each
     * one changed at the last updateConfigFlags call. It also owns the two listening server
     * channels. The markers stay as they are until the next update, except the port markers, which
     * are cleared once a server channel is stored.
     */
    private class ThinModeLogic {
        private boolean lancomUseTcpThinMode;
        private boolean lancomUseTcpThinOutboundMode;
        private boolean lancomModeChanged;
        private boolean useThinMode;
        private boolean useOutboundMode;

        private int accessPointControllerPort;
        private boolean noTLSPortChanged;

        private TCPServerChannel noTLSServerChannel;
        private boolean modeChanged;

        private int accessPointControllerTLSPort;
        private boolean tlsPortChanged;

        private TCPServerChannel tlsServerChannel;

        private boolean nonTLSConnectionsForOutboundModeDisabled;
        private boolean inboundModeUsesTLS;
        private boolean hasSecurityModeForInboundChanged;

        /**
         * The mode flags start at the constructor's values, so the first update reports a mode
         * change only if the settings differ from them. The ports start at -1, so the first real
         * port always counts as changed. inboundModeUsesTLS starts false, so until the first
         * update doesInboundModeUseTLS returns false, and a true setting marks a security change.
         */
        private ThinModeLogic(boolean lancomUseTcpThinMode, boolean lancomUseTcpThinOutboundMode, boolean useThinMode,
                              boolean useOutboundMode) {
            this.lancomUseTcpThinMode = lancomUseTcpThinMode;
            this.lancomUseTcpThinOutboundMode = lancomUseTcpThinOutboundMode;
            this.useThinMode = useThinMode;
            this.useOutboundMode = useOutboundMode;

            noTLSServerChannel = null;
            tlsServerChannel = null;

            this.accessPointControllerPort = -1;
            this.accessPointControllerTLSPort = -1;

            noTLSPortChanged = false;
            tlsPortChanged = false;
            modeChanged = false;
            lancomModeChanged = false;

            nonTLSConnectionsForOutboundModeDisabled = false;
            inboundModeUsesTLS = false;
            hasSecurityModeForInboundChanged = false;
        }

        boolean lancomUseTcpThinMode() {
            return lancomUseTcpThinMode;
        }

        boolean lancomUseTcpThinOutboundMode() {
            return lancomUseTcpThinOutboundMode;
        }

        boolean hasLancomModeChanged() {
            return lancomModeChanged;
        }

        boolean shouldLancomsUseOutboundMode() {
            return lancomUseTcpThinMode && lancomUseTcpThinOutboundMode;
        }

        boolean useThinMode() {
            return useThinMode;
        }

        boolean useOutboundMode() {
            return useOutboundMode;
        }

        boolean shouldApsUseOutboundMode() {
            return useThinMode && useOutboundMode;
        }

        boolean shouldApsUseInboundMode() {
            return useThinMode && !useOutboundMode;
        }

        boolean isNoTLSServerChannelPresent() {
            return noTLSServerChannel != null;
        }

        boolean isTLSServerChannelPresent() {
            return tlsServerChannel != null;
        }

        boolean hasNoTLSPortChanged() {
            return noTLSPortChanged;
        }

        boolean hasTLSPortChanged() {
            return tlsPortChanged;
        }

        boolean hasModeChanged() {
            return modeChanged;
        }

        int getAccessPointControllerPort() {
            return accessPointControllerPort;
        }

        int getAccessPointControllerTLSPort() {
            return accessPointControllerTLSPort;
        }

        boolean areNonTLSConnectionsForOutboundModeDisabled() {
            return nonTLSConnectionsForOutboundModeDisabled;
        }

        boolean doesInboundModeUseTLS() {
            return inboundModeUsesTLS;
        }

        boolean hasSecurityModeForInboundChanged() {
            return hasSecurityModeForInboundChanged;
        }

        /**
         * Shuts the listener down and forgets it, so isNoTLSServerChannelPresent turns false and
         * the next cycle may create a new one. It does nothing when no channel is stored.
         */
        void closeAndRemoveNoTLSServerChannelIfPresent() {
            if (noTLSServerChannel != null) {
                noTLSServerChannel.shutdownOperation();
                noTLSServerChannel = null;
            }
        }

        /**
         * Same as the non-TLS variant, for the TLS listener.
         */
        void closeAndRemoveTLSServerChannelIfPresent() {
            if (tlsServerChannel != null) {
                tlsServerChannel.shutdownOperation();
                tlsServerChannel = null;
            }
        }

        /**
         * Each marker compares the stored value with the new one before overwriting it. Example:
         * useThinMode true, useOutboundMode false, then a call with outbound true sets modeChanged
         * true; a second call with the same values sets it back to false. Non-TLS disabling has no
         * change marker and is simply overwritten.
         */
        void updateConfigFlags(boolean lancomUseTcpThinMode, boolean lancomUseTcpOutboundMode, boolean newUseThinMode,
                               boolean newUseOutboundMode, int newApcPort, int newTLSApcPort,
                               boolean nonTLSConnectionsDisabled, boolean inboundModeUsesTLS) {
            modeChanged = (useThinMode != newUseThinMode) || (useOutboundMode != newUseOutboundMode);
            useThinMode = newUseThinMode;
            useOutboundMode = newUseOutboundMode;

            lancomModeChanged = (this.lancomUseTcpThinMode != lancomUseTcpThinMode) ||
                    (this.lancomUseTcpThinOutboundMode != lancomUseTcpOutboundMode);
            this.lancomUseTcpThinMode = lancomUseTcpThinMode;
            lancomUseTcpThinOutboundMode = lancomUseTcpOutboundMode;

            noTLSPortChanged = accessPointControllerPort != newApcPort;
            accessPointControllerPort = newApcPort;

            tlsPortChanged = accessPointControllerTLSPort != newTLSApcPort;
            accessPointControllerTLSPort = newTLSApcPort;

            nonTLSConnectionsForOutboundModeDisabled = nonTLSConnectionsDisabled;
            hasSecurityModeForInboundChanged = this.inboundModeUsesTLS != inboundModeUsesTLS;
            this.inboundModeUsesTLS = inboundModeUsesTLS;
        }

        /**
         * Storing the channel clears noTLSPortChanged, so a listener rebuilt in one cycle is not
         * rebuilt again in the same cycle.
         */
        void updateNoTLSServerChannel(TCPServerChannel serverChannel) {
            noTLSServerChannel = serverChannel;
            noTLSPortChanged = false;
        }

        /**
         * Storing the channel clears tlsPortChanged for the same reason.
         */
        void updateTLSServerChannel(TCPServerChannel serverChannel) {
            tlsServerChannel = serverChannel;
            tlsPortChanged = false;
        }
    }
}
