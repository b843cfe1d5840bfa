/*
 * Central object of the TCP layer. It owns the selector, the id manager, separate read and write
 * task schedulers and a scheduled executor for flush tasks, and it creates plain or TLS channels.
 * The constructor builds TLS support from the configured key and trust managers; if that fails
 * with one of three security exceptions, it rebuilds the config with TLS disabled before
 * initialize() creates the selector and schedulers. register() hooks a channel into the selector,
 * gives it an id and adds it to both schedulers. start() then runs the selector on its own thread.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.scheduling.DefaultTCPTaskScheduler;
import at.draverel.toolkit.tcp.scheduling.SimplisticTCPTaskScheduler;
import at.draverel.toolkit.tcp.scheduling.TCPTaskScheduler;
import at.draverel.toolkit.tcp.tasks.FlushTask;
import at.draverel.toolkit.tcp.tasks.InternalTask;
import at.draverel.toolkit.tcp.tasks.ReadTask;
import at.draverel.toolkit.tcp.tasks.WriteTask;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPCore implements Shutdownable {

    private static ESLLogger logger = ESLLogger.getLogger(TCPCore.class);
    private static String COULD_NOT_INIT = "Could not initialize TLS v1.2 logic.";
    private static String TLS_SUPPORT = " TLS v1.2 requires Java 1.8. Message: %s!";

    private TCPSelector selector;
    private final IdManager idManager;
    /**
     * Sized in the constructor to processors divided by four, rounded up.
     */
    private final ScheduledThreadPoolExecutor flushTaskExecutor;

    private TCPTaskScheduler readScheduler;
    private TCPTaskScheduler writeScheduler;

    private TCPCoreConfig config;
    private TLSCore tlsCore;

    /**
     * Ids of registered channels that are not TLSCommunicationChannel instances, handed out as an
     * array by nonTLSConnectionIds.
     */
    private final ConnectionIdSet nonTLSConnections;

    public TCPCore(TCPCoreConfig config) throws IOException, GeneralSecurityException {
        this.config = config;

        this.idManager = new IdManager();
        this.nonTLSConnections = new ConnectionIdSet();

        // Initialize our custom flush task scheduler
        int flushExecutorCoreSize = Runtime.getRuntime().availableProcessors() / 4;
        // Rounds up: 6 processors give 6/4 = 1, plus 1 for the remainder, so 2 threads; 8 give
        // exactly 2; 1 gives 0 + 1 = 1.
        if (Runtime.getRuntime().availableProcessors() % 4 > 0) {
            flushExecutorCoreSize++;
        }
        this.flushTaskExecutor = new ScheduledThreadPoolExecutor(flushExecutorCoreSize);

        if (config.isTLSDisabled()) {
            // tlsCore stays null here, so any creation request that reaches the TLS branch gets
            // null back.
            this.tlsCore = null;
        }
        else {
            // Stays true unless the TLSCore constructor returns normally. Other
            // GeneralSecurityException types are not caught and leave the constructor.
            boolean configWithoutTLS = true;
            try {
                this.tlsCore = new TLSCore(config.getKeyManagers(), config.getTrustManagers());
                configWithoutTLS = false;
            }
            catch (NoSuchAlgorithmException nsae) {
                logger.warn(COULD_NOT_INIT + TLS_SUPPORT, nsae.getMessage());
                logger.logExceptionIfDebugEnabled(nsae);
            }
            catch (NoSuchProviderException nspe) {
                logger.warn(COULD_NOT_INIT + " No security provider found that supports TLS v1.2: %s!", nspe.getMessage());
                logger.logExceptionIfDebugEnabled(nspe);
            }
            catch (KeyManagementException kme) {
                logger.warn(COULD_NOT_INIT + " Key management issue: %s!", kme.getMessage());
                logger.logExceptionIfDebugEnabled(kme);
            }

            // TLS could not be initialized, so fall back to a configuration
            // without TLS
            if (configWithoutTLS) {
                // The copy keeps every other setting but clears the key and trust managers and
                // disables TLS. This lets initialize() size its thread pools for the non-TLS case.
                TCPCoreConfig.Builder builder = new TCPCoreConfig.Builder();
                builder.initFrom(config);
                builder.setTLSParameters(null, null);
                builder.disableTLS();
                this.config = builder.build();
            }
        }

        // Must come after config is settled, because the automatic pool sizes depend on
        // isTLSDisabled().
        initialize();
    }

    public void addConnectionToEstablish(TCPCommunicationChannel channel) {
        this.selector.addConnectionToEstablish(channel);
    }

    private void initialize() throws IOException {
        this.selector = new TCPSelector(this);

        // Now initialize the convenience components
        int writeThreadPoolSize;
        // Automatic sizing uses processors × 1 without TLS and × 2 with TLS; for example, 4
        // processors with TLS give 8 write threads.
        if (config.autoConfigureWriteThreadPoolSize()) {
            writeThreadPoolSize = Runtime.getRuntime().availableProcessors();
            writeThreadPoolSize = writeThreadPoolSize * (config.isTLSDisabled() ? 1 : 2);
            writeScheduler = new DefaultTCPTaskScheduler(writeThreadPoolSize, "WriteTasksDefaultScheduler");
        }
        else {
            writeThreadPoolSize = config.getWriteThreadPoolSize();
            // A configured size of exactly 1 picks the simplistic scheduler, and any other
            // configured size picks the default one.
            if (writeThreadPoolSize == 1) {
                writeScheduler = new SimplisticTCPTaskScheduler(writeThreadPoolSize, "WriteTasksSimplisticScheduler");
            }
            else {
                writeScheduler = new DefaultTCPTaskScheduler(writeThreadPoolSize, "WriteTasksDefaultScheduler");
            }
        }

        int readThreadPoolSize = 0;
        if (config.autoConfigureReadThreadPoolSize()) {
            readThreadPoolSize = Runtime.getRuntime().availableProcessors();
            readThreadPoolSize = readThreadPoolSize * (config.isTLSDisabled() ? 1 : 2);
        }
        else {
            readThreadPoolSize = config.getReadThreadPoolSize();
        }

        // Reads always use the simplistic scheduler, whichever way the size was chosen.
        readScheduler = new SimplisticTCPTaskScheduler(readThreadPoolSize, "ReadTasksSimplisticScheduler");
    }

    TCPCoreConfig getConfig() {
        return this.config;
    }

    /**
     * Internal tasks share the write scheduler with write tasks.
     */
    public void submit(InternalTask task) {
        this.writeScheduler.addTask(task);
    }

    public void submit(WriteTask task) {
        this.writeScheduler.addTask(task);
    }

    public void submit(ReadTask task) {
        this.readScheduler.addTask(task);
    }

    /**
     * Every channel is registered with the selector. Only a TCPCommunicationChannel also gets this
     * core as its source, an id from IdManager that maps the id back to it, registration with both
     * schedulers and, if it is not TLS, an entry in nonTLSConnections.
     */
    public void register(TCPChannel channel) {
        selector.register(channel);

        if (channel instanceof TCPCommunicationChannel) {
            TCPCommunicationChannel tempChannel = (TCPCommunicationChannel) channel;
            tempChannel.setSource(this);
            tempChannel.setIdentifier(idManager.getId(tempChannel));

            readScheduler.register(tempChannel);
            writeScheduler.register(tempChannel);

            if (!(tempChannel instanceof TLSCommunicationChannel)) {
                nonTLSConnections.add(tempChannel.getIdentifier().getId());
            }
        }
    }

    public TCPCommunicationChannel getChannelBy(Integer connId) {
        return idManager.getChannelBy(connId);
    }

    void deregister(TCPCommunicationChannel channel) {
        // The id is returned last, since the channel's identifier is read below and after putBack
        // the same number can be issued to another channel.
        readScheduler.deregister(channel);
        writeScheduler.deregister(channel);

        // Unlike register, this leaves the selector untouched.
        if (!(channel instanceof TLSCommunicationChannel)) {
            nonTLSConnections.remove(channel.getIdentifier().getId());
        }
        idManager.putBack(channel.getIdentifier());
    }

    public void start() {
        // The selector runs on a separate named thread, so start returns at once.
        Thread selectorThread = new Thread(selector);
        selectorThread.setName("TCPCoreSelector");
        selectorThread.start();
    }

    @Override
    public void shutdown() {
        logger.info("Stoping TCPCore.");
        // The schedulers and the flush executor are stopped before the selector.
        this.readScheduler.shutdown();
        this.writeScheduler.shutdown();
        this.flushTaskExecutor.shutdown();

        selector.stopExecution();
    }

    public TCPCommunicationChannel createTCPCommunicationChannel(TCPCoreConfig tcpConfig, 
            TCPConnectionParameters parameters) {
        // A plain channel is chosen when TLS is not forced and either the parameters do not ask
        // for TLS or the passed config disables it. For example, with forced false, useTls true
        // and disabled true, the channel is plain.
        if (!tcpConfig.isTLSForced() 
                && (!parameters.useTls() || tcpConfig.isTLSDisabled())) {
            return new DefaultTCPCommunicationChannel(tcpConfig);
        }

        // AS_SERVER is kept when the TLS branch is reached only because TLS is forced.
        TCPTLSMode modeOfChoice = TCPTLSMode.AS_SERVER;
        if (parameters.useTls()) {
            modeOfChoice = parameters.tlsAsServer() ? TCPTLSMode.AS_SERVER : TCPTLSMode.AS_CLIENT;
        }

        if (this.tlsCore != null) {
            // Each TLS channel gets its own engine from tlsCore.
            return new TLSCommunicationChannel(tcpConfig, modeOfChoice, this.tlsCore.createNewEngine());
        }
        else {
            logger.error("Could not create TLS communication channel because TLS is disabled!");
            // Null is returned when no TLS support exists, so callers have to check the result.
            return null;
        }
    }
    
    public TCPCommunicationChannel createTCPCommunicationChannel(TCPCoreConfig tcpConfig, 
            TCPConnectionParameters parameters, SocketChannel providedChannel) {
        if (!tcpConfig.isTLSForced() 
                && (!parameters.useTls() || tcpConfig.isTLSDisabled())) {
            return new DefaultTCPCommunicationChannel(tcpConfig, providedChannel);
        }

        TCPTLSMode modeOfChoice = TCPTLSMode.AS_SERVER;
        if (parameters.useTls()) {
            modeOfChoice = parameters.tlsAsServer() ? TCPTLSMode.AS_SERVER : TCPTLSMode.AS_CLIENT;
        }

        if (this.tlsCore != null) {
            return new TLSCommunicationChannel(tcpConfig, modeOfChoice, this.tlsCore.createNewEngine(), providedChannel);
        }
        else {
            try {
                // No channel object will own the passed socket, so it is closed here, and a
                // failure to close is ignored.
                providedChannel.close();
            }
            catch (IOException ioe) {
            }
            logger.error("Could not create TLS communication channel because TLS is disabled!");
            return null;
        }
    }

    void submit(FlushTask flushTask) {
        // The task's own delay, in seconds, decides when it runs.
        flushTaskExecutor.schedule(flushTask, flushTask.getDelayInSeconds(), TimeUnit.SECONDS);
    }
    
    int[] nonTLSConnectionIds() {
        return this.nonTLSConnections.toArray();
    }
    
    public void enableNonTLSConnectionRemoval() {
        this.selector.enableNonTLSConnectionRemoval();
    }
    
    public void disableNonTLSConnectionRemoval() {
        this.selector.disableNonTLSConnectionRemoval();
    }
    
}
