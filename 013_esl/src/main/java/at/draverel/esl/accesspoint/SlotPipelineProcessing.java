/*
 * Runs a worker thread that keeps a slot pipeline stocked with sync packets and settles the
 * commands in those syncs once reply batches for their slots arrive. For a fill command the loop
 * processes reply batches, sends slot timer ticks, advances the start slot and prepares the next
 * block of syncs. For a reinitialize command it processes replies, fails everything pending,
 * clears the pipeline and refills from a new start slot. Syncs are built by asking the AccessPoint
 * for update tasks in priority order, and outcomes are reported through labelUpdateFinished.
 * Pipeline access is guarded by the SlotPipeline monitor, and shutdown and reInitializeAndWait
 * coordinate with the thread through volatile flags.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.command.AbstractPingCommand;
import at.draverel.esl.accesspoint.command.CommittedCommand;
import at.draverel.esl.accesspoint.command.CommittedDataCommand;
import at.draverel.esl.accesspoint.command.EmptyCommand;
import at.draverel.esl.accesspoint.command.JoinCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.command.TransmissionCommand;
import at.draverel.esl.accesspoint.command.TransmissionCommandFactory;
import at.draverel.esl.accesspoint.command.TransmissionIdProvider;
import at.draverel.esl.accesspoint.taskqueue.ImpreciseDateTimeProvider;
import at.draverel.esl.accesspoint.taskqueue.PipelinePlace;
import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;
import at.draverel.esl.accesspoint.taskqueue.SlotPipeline;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.CommandUpdateTask;
import at.draverel.esl.updatetask.DataUpdateTask;
import at.draverel.esl.updatetask.ExternalCommandUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.Reply;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SlotPipelineProcessing implements Shutdownable {

  static ESLLogger logger = ESLLogger.getLogger(SlotPipelineProcessing.class);

  /**
   * After this many consecutive null results from getCommand, one round of webservice processing
   * runs and the counter restarts.
   */
  private static final int NO_COMMAND_THRESHOLD = 10;

  private final AccessPoint accessPoint;
  private final SlotPipeline slotPipeline;
  private final TransmissionCommandFactory commandFactory = new TransmissionCommandFactory();
  private final TransmissionIdProvider transmissionIdProvider = new TransmissionIdProvider();
  /**
   * Fixed evaluator that sets the join-allowed flag on empty syncs and on command-list syncs.
   */
  private final RequestAllowanceEvaluator requestAllowanceEvaluator =
      RequestAllowanceEvaluator.ALLOW_JOIN_REQUESTS;

  /**
   * Written by the worker thread after a reinitialize and polled by reInitializeAndWait on another
   * thread, hence volatile.
   */
  private volatile boolean reInitializeDone;
  private volatile boolean shutdownRequested;
  /**
   * Set in the worker's finally block, so it becomes true even when the loop dies from an
   * exception; shutdown() spins until it is true.
   */
  private volatile boolean shutdownFinished;

  /**
   * Touched only by the worker thread.
   */
  private int noCommandCounter;

  /**
   * Acquired once per instance; every imprecise timestamp this class reads goes through this
   * index.
   */
  private int dateTimeProviderIdx;

  public SlotPipelineProcessing(AccessPoint accessPoint, SlotPipeline slotPipeline) {
    this.accessPoint = accessPoint;
    this.slotPipeline = slotPipeline;
    reInitializeDone = false;
    shutdownRequested = false;
    noCommandCounter = 0;
    dateTimeProviderIdx = ImpreciseDateTimeProvider.acquireIdx();
  }

  public void startProcessingThread() {
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // Two batches, starting at slots 0 and 16, are prepared before the loop runs, so
          // preparation starts two batches ahead of the replies.
          fillSyncQueue(SlotId.ZERO);
          fillSyncQueue(new SlotId(16));

          // startSlotId is the first slot whose replies and timer ticks come next, and
          // fillSyncQueueStartSlotId is where the next syncs are built; the gap between them is 32
          // slots.
          SlotId startSlotId = SlotId.ZERO;
          SlotId fillSyncQueueStartSlotId = new SlotId(32);

          while (true) {
            if (shutdownRequested) {
              break;
            }

            // A null result counts as idle time; shutdown() calls breakGetCommand so that a
            // blocked call returns and the flag check above runs.
            PipelineProcessingCommand command = slotPipeline.getCommand();
            if (command == null) {
              noCommandCounter++;
              // Example: nulls 1 to 9 only increment the counter, and the 10th triggers 16
              // webservice calls and resets it.
              if (noCommandCounter % NO_COMMAND_THRESHOLD == 0) {
                processWebserviceRequests();
                noCommandCounter = 0;
              }
            } else {
              noCommandCounter = 0;
              if (command.getCommandType() == PipelineProcessingCommandType.REINITIALIZE_PIPELINE) {
                // Reply batches are taken against the old numbering, before startSlotId is
                // replaced further down.
                SlotId repliesStartSlotId = startSlotId.previous(2);
                DateTime now = ImpreciseDateTimeProvider.get(dateTimeProviderIdx);
                for (ReplyQueueEntry[] entries : command.getReplies()) {
                  try {
                    processReplies(repliesStartSlotId, entries, now);
                  } catch (Exception exc) {
                    logger.logException(exc);
                  } finally {
                    repliesStartSlotId = repliesStartSlotId.next(16);
                  }
                }

                // The cast holds because the command type was checked above; the new start slot
                // comes from the reinitialize command.
                startSlotId = ((ReinitializePipelineCommand)command).getSlotId();
                logger.info("New StartSlotId = %s.", startSlotId);

                // Pending commands are failed before clear() drops the syncs, so their update
                // tasks still receive a final status.
                synchronized (slotPipeline) {
                  failAllCommandsInPipeline();
                  slotPipeline.clear();
                }

                // Same layout as at thread start: two prepared batches, with the fill start placed
                // 32 slots ahead.
                fillSyncQueue(startSlotId);
                fillSyncQueue(startSlotId.next(16));
                fillSyncQueueStartSlotId = startSlotId.next(32);

                logger.info("Reinitialized processing.");

                // The flag is set before notifyAll under this instance's monitor.
                // reInitializeAndWait also polls with a 2 ms timeout, so a missed notify only
                // delays it.
                reInitializeDone = true;
                synchronized (SlotPipelineProcessing.this) {
                  SlotPipelineProcessing.this.notifyAll();
                }
              } else {

                long startTime = System.currentTimeMillis();
                // Any command that is not a reinitialize is cast to FillSyncQueueCommand. A
                // ClassCastException would reach the outer catch, which ends the thread.
                FillSyncQueueCommand queueCommand = (FillSyncQueueCommand)command;

                if (logger.isDebugEnabled()) {
                  logger.debug("replyBatches = %d, syncBatchesToSkip = %d",
                      queueCommand.getReplies().size(),
                      queueCommand.numOfSyncBatchesToSkip());
                }

                SlotId repliesStartSlotId = startSlotId.previous(2);
                logger.debug("RepliesStartSlotId = %s.", repliesStartSlotId);

                DateTime now = ImpreciseDateTimeProvider.get(dateTimeProviderIdx);
                for (ReplyQueueEntry[] entries : command.getReplies()) {
                  try {

                    processReplies(repliesStartSlotId, entries, now);

                  } catch (Exception exc) {
                    logger.logException(exc);
                  } finally {
                    repliesStartSlotId = repliesStartSlotId.next(16);
                  }
                }

                long ssStartTime = System.currentTimeMillis();

                // Ticks cover the batch of the current startSlotId, after its replies have been
                // handled.
                sendSlotTimerTicks(startSlotId);

                logger.debug("SendSlotTimeTicks took: %d ms.",
                    System.currentTimeMillis() - ssStartTime);

                FillSyncQueueCommand syncQueueCommand = (FillSyncQueueCommand)command;
                // Example: with startSlotId 32 and no skipped batches the new start is 48; with
                // two skipped batches it is 32 + 16 * 3 = 80.
                startSlotId = new SlotId(
                    startSlotId.getId() + 16 * (syncQueueCommand.numOfSyncBatchesToSkip() + 1));

                // The fill start moves by 16 per skipped batch here and by 16 more after filling.
                // Example: 64 with two skips becomes 96, is filled, then becomes 112. Both
                // counters therefore advance by the same amount and keep the 32-slot gap.
                fillSyncQueueStartSlotId = new SlotId(
                    fillSyncQueueStartSlotId.getId() + 16 * syncQueueCommand.numOfSyncBatchesToSkip());

                fillSyncQueue(fillSyncQueueStartSlotId);
                fillSyncQueueStartSlotId = new SlotId(fillSyncQueueStartSlotId.getId() + 16);

                logger.debug("Slot reply processing and sync preperation took: %d ms.",
                    System.currentTimeMillis() - startTime);

                // Hook that runs after each fill round; it does nothing here but can be
                // overridden.
                signalFillQueueCompletion((FillSyncQueueCommand)command);

                // Syncs that the pipeline reports as not forwarded are failed with
                // TASK_NOT_PREPARED.
                processNotForwardedCommands();
              }
            }
          }

          // On a normal exit, every command still in the pipeline is failed under the pipeline
          // lock.
          synchronized (slotPipeline) {
            failAllCommandsInPipeline();
          }

          shutdownFinished = true;
          logger.info("Slotpipeline Processing stopped.");
        } catch (Exception e) {
          logger.logException(e);
        } catch (Throwable t) {
          logger.logException(t);
        } finally {
          shutdownFinished = true;
        }
      }
    });
    thread.setName(String.format("Slotpipeline Processing %s", accessPoint.getName()));
    thread.start();
  }

  /**
   * One idle round makes 16 consecutive webservice calls on the access point.
   */
  private void processWebserviceRequests() {
    for (int idx = 0; idx < 16; ++idx) {
      accessPoint.processWebserviceRequests();
    }
  }

  protected void signalFillQueueCompletion(FillSyncQueueCommand command) {
  }

  /**
   * Builds one sync per pipeline slot, starting at startSlotId. The lock is taken per slot, so
   * each sync sees the blocked-slot count and blocked address that the previous add left behind,
   * and other threads can use the pipeline between slots.
   */
  private void fillSyncQueue(SlotId startSlotId) {

    if (logger.isDebugEnabled()) {
      logger.debug("Preparing syncs for slots %s to %s",
          startSlotId,
          new SlotId(startSlotId.getId() + slotPipeline.getSize() - 1));
    }

    // One timestamp is shared by every sync in the batch.
    DateTime now = ImpreciseDateTimeProvider.get(dateTimeProviderIdx);
    for (int i = 0; i < slotPipeline.getSize(); i++) {
      synchronized (slotPipeline) {
        SlotId slotId = new SlotId(startSlotId.getId() + i);
        SyncProfile syncProfile = accessPoint.getProtocolSettings().getSyncProfile();
        int blockedSlots = slotPipeline.getBlockedSlots();
        Address blockedLabelAddress = slotPipeline.getBlockedLabelAddress();

        SyncPacket syncPacket =
            buildSyncPacket(slotId, syncProfile, blockedSlots, blockedLabelAddress, now);
        slotPipeline.add(syncPacket);
      }
    }
  }

  /**
   * Picks one of three sync forms: an empty sync for an empty slot, a data-init sync when a data
   * command is available, and otherwise a list of three non-data commands.
   */
  private SyncPacket buildSyncPacket(SlotId slotId,
      SyncProfile syncProfile,
      int blockedSlots,
      Address blockedLabelAddress,
      DateTime now) {
    if (slotId.isEmptySlot()) {
      return SyncPacket
          .createEmpty(slotId, syncProfile, 3, requestAllowanceEvaluator.isJoinRequestAllowed(slotId));
    } else {
      CommittedDataCommand<?> dataCommand = selectDataCommand(slotId, blockedSlots, now);
      if (dataCommand != null) {
        if (logger.isDebugEnabled()) {
          logger.debug("Scheduling data command to label %s at slot %s (%d blocked slots calculated)",
              dataCommand.getAddress(),
              slotId,
              dataCommand.getBlockedSlots(14));
        }
        return SyncPacket.createDataInit(slotId, syncProfile, dataCommand, 3);
      } else {
        // selectNonDataCommand never returns null, so the list always holds three entries, which
        // match the three reply slots read in processReplies.
        List<TransmissionCommand> nonDataCommands = new ArrayList<>(3);
        for (int commandSlot = 0; commandSlot < 3; commandSlot++) {
          TransmissionCommand command = selectNonDataCommand(slotId, blockedLabelAddress, now);
          nonDataCommands.add(commandSlot, command);
        }
        return SyncPacket.createCommandList(slotId,
            syncProfile,
            nonDataCommands,
            requestAllowanceEvaluator.isJoinRequestAllowed(slotId));
      }
    }
  }

  private CommittedDataCommand<?> selectDataCommand(SlotId slotId, int blockedSlots, DateTime now) {
    // While any slots are blocked no data task is queried, and the caller falls back to a command
    // list. Otherwise data tasks are tried as HIGH, then NORMAL, then LOW.
    if (blockedSlots > 0) {
      return null;
    } else {
      CommittedDataCommand<?> dataCommand = queryDataCommand(slotId, TaskPriority.HIGH, now);
      if (dataCommand == null) {
        dataCommand = queryDataCommand(slotId, TaskPriority.NORMAL, now);
      }
      if (dataCommand == null) {
        dataCommand = queryDataCommand(slotId, TaskPriority.LOW, now);
      }
      return dataCommand;
    }
  }

  /**
   * Priority order is JOIN, HIGH, NORMAL, LOW, PING; the first non-null command wins, and
   * EmptyCommand fills the slot when none is found.
   */
  private TransmissionCommand selectNonDataCommand(SlotId slotId,
      Address blockedLabelAddress,
      DateTime now) {
    TransmissionCommand command = queryCommand(slotId, TaskPriority.JOIN, blockedLabelAddress, now);
    if (command == null) {
      command = queryCommand(slotId, TaskPriority.HIGH, blockedLabelAddress, now);
    }
    if (command == null) {
      command = queryCommand(slotId, TaskPriority.NORMAL, blockedLabelAddress, now);
    }
    if (command == null) {
      command = queryCommand(slotId, TaskPriority.LOW, blockedLabelAddress, now);
    }
    if (command == null) {
      command = queryCommand(slotId, TaskPriority.PING, blockedLabelAddress, now);
    }
    return (command != null) ? command : EmptyCommand.INSTANCE;
  }

  /**
   * Converts the first data task found at this priority into a committed data command, using the
   * task's key and its label's transmission settings.
   */
  private CommittedDataCommand<?> queryDataCommand(SlotId slotId,
      TaskPriority priority,
      DateTime now) {
    DataUpdateTask updateTask = accessPoint.queryDataUpdateTask(slotId, priority, now);
    if (updateTask != null) {
      LabelFeatures labelFeatures = accessPoint.getLabelFeatures(updateTask.getAddress());
      // A fresh transmission ID is drawn only for labels with the improved data packet feature;
      // other labels get 0.
      int dataTransmissionId = 0;
      if (labelFeatures.isImprovedDataPacket()) {
        dataTransmissionId = transmissionIdProvider.getNextTransmissionId();
      }

      Key key = accessPoint.getKeyForUpdateTask(updateTask);
      return commandFactory.toDataCommand(updateTask,
          key,
          accessPoint.getTransmissionSettings(updateTask.getAddress()),
          dataTransmissionId);
    }

    return null;
  }

  /**
   * Queries repeatedly until it gets a task that is not an expired external command, or null. Each
   * expired task is failed with COMMAND_EXPIRED before the next query, so the loop ends only if
   * the access point stops returning that task.
   */
  private TransmissionCommand queryCommand(SlotId slotId,
      TaskPriority priority,
      Address blockedLabelAddress,
      DateTime now) {
    CommandUpdateTask updateTask = null;
    boolean hasValidUpdateTaskOrEmpty = false;
    while (!hasValidUpdateTaskOrEmpty) {
      updateTask = accessPoint.queryCommandUpdateTask(slotId, priority, blockedLabelAddress, now);
      if (updateTask != null && updateTask instanceof ExternalCommandUpdateTask && ((ExternalCommandUpdateTask)updateTask)
          .isExpired()) {
        // Expired external command: fail it and query the next task
        failCommand(updateTask, UpdateError.ERROR_CODE_COMMAND_EXPIRED, now);
      } else {
        hasValidUpdateTaskOrEmpty = true;
      }
    }

    return (updateTask != null) ? commandFactory
        .toCommand(updateTask,
            accessPoint.getProtocolSettings().getUsedChannels(),
            slotId) : null;
  }

  /**
   * For each slot of the batch, pairs the pipeline's sync with a reply entry and resolves its
   * commands. Mismatches fail the sync's commands with TRANSMITTER_COMMUNICATION, but the entry's
   * data status is still processed.
   */
  private void processReplies(SlotId startSlotId, ReplyQueueEntry[] replies, DateTime now)
      throws IOException {
    logger.info("Processing replies for slots %s to %s",
        startSlotId,
        new SlotId(startSlotId.getId() + slotPipeline.getSize() - 1));
    for (int i = 0; i < slotPipeline.getSize(); i++) {
      synchronized (slotPipeline) {
        SlotId slotId = new SlotId(startSlotId.getId() + i);
        SyncPacket syncPacket = slotPipeline.getSyncOnly(slotId);
        // The entry is picked by slot ID modulo the array length (with 16 entries, slot 35 reads
        // index 3), so it may belong to another slot. That is why its slot is compared below.
        ReplyQueueEntry entry = replies[slotId.getId() % replies.length];
        if (syncPacket != null) {
          // When the slots differ, the entry's status is still applied, because data outcomes are
          // matched by command ID and not by slot.
          if (!slotId.equals(syncPacket.getSlotId())) {
            logger.warn("Sync queue slot mismatch (expected=%s, actual=%s)",
                slotId,
                syncPacket.getSlotId());

            if (entry != null) {
              processUpdateStatus(entry, now);
            }

            failAllCommands(syncPacket, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
          } else {
            if (entry != null) {
              if (!slotId.equals(entry.getSlotId())) {
                logger.info("Reply queue slot mismatch (expected=%s, actual=%s)",
                    slotId,
                    entry.getSlotId());

                processUpdateStatus(entry, now);
                failAllCommands(syncPacket, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
              } else {
                try {
                  processReplies(slotId, syncPacket, entry, now);
                } catch (Exception e) {
                  logger.logException(e);
                }
              }
            } else {
              logger.info("No ReplyQueueEntry for slot = %s.", slotId);
              failAllCommands(syncPacket, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
            }
          }
        } else {
          if (entry != null) {
            logger.info("There was a ReplyQueueEntry (%s) with no matching sync packet. Processing status.",
                entry.getSlotId());
            processUpdateStatus(entry, now);
          } else {
            logger.info("No SyncPacket and no ReplyQueueEntry for slot = %s.", slotId);
          }
        }

        // The sync is removed in every branch, so a slot is never resolved twice.
        slotPipeline.removeSync(slotId);
      }
    }
  }

  /**
   * Fails syncs that the pipeline could not forward; this uses the wall-clock DateTime.now()
   * rather than the imprecise provider.
   */
  private void processNotForwardedCommands() {
    DateTime now = DateTime.now();
    synchronized (slotPipeline) {
      for (SyncPacket sync : slotPipeline.getAndRemoveNotForwarded()) {
        failAllCommands(sync, UpdateError.ERROR_CODE_TASK_NOT_PREPARED, now);
      }
    }
  }

  private void processReplies(SlotId slotId,
      SyncPacket syncPacket,
      ReplyQueueEntry entry,
      DateTime now)
      throws IOException {
    // Status is handled first, so data outcomes are settled before the per-slot replies.
    processUpdateStatus(entry, now);

    // Reply slot n is matched with command slot n of the sync.
    for (int replySlot = 0; replySlot < 3; replySlot++) {
      TransmissionCommand command = syncPacket.getCommand(replySlot);
      Reply reply = entry.getReply(replySlot);
      if (logger.isDebugEnabled()) {
        if (command instanceof JoinCommand) {
          logger.debug(
              "Processing reply for join command from label %s - S: %s, SS: %s, RQES: %s.",
              ((JoinCommand)command).getAddress().toString(),
              slotId.toString(),
              syncPacket.getSlotId().toString(),
              entry.getSlotId().toString());
        }
      }

      processReply(slotId, reply, command, false, now);
    }

    for (int joinSlot = 0; joinSlot < 5; joinSlot++) {
      JoinRequest joinRequest = entry.getJoinRequest(joinSlot);
      processJoinRequest(joinRequest, now);
    }

    for (int eventSlot = 0; eventSlot < 5; eventSlot++) {
      EventPacket event = entry.getEvent(eventSlot);
      processEvent(event, now);
    }

    if (entry.hasUartError()) {
      accessPoint.uartError();
    }

    for (AccessPointProblem problem : entry.getProblems()) {
      accessPoint.reportProblem(problem);
    }

    int usedSyncCommands = getUsedSyncCommandCount(syncPacket);
    // While a data transmission is running, the slot counts as 14 used packet slots; otherwise it
    // counts as none.
    int usedPacketSlots = entry.getTransmissionStatus().isRunning() ? 14 : 0;
    accessPoint.updateUtilizations(usedSyncCommands,
        entry.getJoinRequestCount(),
        entry.getEventCount(),
        usedPacketSlots,
        entry.isPipelineHazard(),
        entry.getTransmissionStatus().isFinished());
  }

  private int getUsedSyncCommandCount(SyncPacket syncPacket) {
    // Command lists and data syncs count only their non-empty commands, a data-init sync counts
    // all three, and any other type counts zero.
    if (syncPacket.getCommandType().isCommandList() || syncPacket.getCommandType().isData()) {
      return syncPacket.getNonEmptyCommandCount();
    } else if (syncPacket.getCommandType().isDataInit()) {
      return 3;
    } else {
      return 0;
    }
  }

  /**
   * Returns true only when the reply's sender and command ID match the command; the caller here
   * ignores the result. A missing reply is a timeout: with uartReplyError false the error is null,
   * so failCommand records FAILED rather than ERROR.
   */
  private boolean processReply(SlotId slotId,
      Reply reply,
      TransmissionCommand command,
      boolean uartReplyError,
      DateTime now)
      throws IOException {
    if (command == null) {
      logger.warn("Slot %s, reply %s: Command not found", slotId,
          (reply != null) ? reply.getReplySlot() : null);
      return false;
    }

    if (reply == null) {
      if (logger.isDebugEnabled() && !(command instanceof EmptyCommand)) {
        logger.debug("Slot %s: No reply for command to label %s received",
            slotId,
            command.getAddress());
      }
      failNonDataCommand(command,
          uartReplyError ? UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION : null,
          now); // Timeout
      return false;
    }

    if (!command.getAddress().equals(reply.getSenderAddress())) {
      logger.warn("Slot %s, reply %d: Command and reply label addresses do not match (command=%s, reply=%s)",
          slotId,
          reply.getReplySlot(),
          command.getAddress(),
          reply.getSenderAddress());
      failNonDataCommand(command, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
      return false;
    }

    if (command.getCommandId() != reply.getCommandId()) {
      logger.warn("Slot %s, reply %d: Command and reply command ID do not match (command=%d, reply=%d)",
          slotId,
          reply.getReplySlot(),
          command.getCommandId(),
          reply.getCommandId());
      failNonDataCommand(command, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
      return false;
    }

    // Replies for commands that are not committed are only logged, so no update task is touched.
    if (command instanceof CommittedCommand) {
      CommittedCommand<?> committedCommand = (CommittedCommand<?>)command;
      commitCommand(committedCommand, reply, now);
    } else {
      logger.warn("Slot %s, reply %d: Received unknown command reply with ID %d from %s with ack=%b",
          slotId,
          reply.getReplySlot(),
          reply.getCommandId(),
          reply.getSenderAddress(),
          reply.isAcknowledged());
    }
    return true;
  }

  /**
   * Reports success when the reply is acknowledged, and ERROR with NO_ACKNOWLEDGE when it is not.
   * The statistic carries the reply's RSSI and LQI with a time of 59.
   */
  private void commitCommand(CommittedCommand<?> command, Reply reply, DateTime now)
      throws IOException {
    // readReply runs before the ping is read from the command.
    command.readReply(reply);
    boolean acknowledge = reply.isAcknowledged();
    RxMetrics rxMetrics = reply.getRxMetrics();
    TransmissionStatistic transmissionStatistic = TransmissionStatistic.full(rxMetrics.getRssi(),
        rxMetrics.getLqi(),
        59);
    UpdateTaskStatus status = acknowledge ? UpdateTaskStatus.SUCCESSFUL : UpdateTaskStatus.ERROR;
    UpdateError updateError = acknowledge ? null : UpdateError.ERROR_CODE_NO_ACKNOWLEDGE;

    if (command instanceof AbstractPingCommand) {
      Ping ping = ((AbstractPingCommand)command).getPing();
      if (ping != null) {
        accessPoint.processPing(command.getAddress(), ping, rxMetrics, reply.getProtocolId());
      }
    }
    if (logger.isDebugEnabled()) {
      if (command instanceof JoinCommand) {
        logger.debug("Got join reply from: %s.", reply.getSenderAddress().toString());
      }
    }

    accessPoint.labelUpdateFinished(command.getUpdateTask(), status, updateError,
        transmissionStatistic, now);
  }

  /**
   * The data command, if any, is failed first, then each non-empty command in the sync.
   */
  private void failAllCommands(SyncPacket syncPacket, UpdateError updateError, DateTime now) {
    failDataCommand(syncPacket.getDataCommand(), updateError, now);

    for (TransmissionCommand command : syncPacket.getNonEmptyCommands()) {
      failNonDataCommand(command, updateError, now);
    }
  }

  private void failDataCommand(CommittedDataCommand<?> dataCommand,
      UpdateError updateError,
      DateTime now) {
    if (dataCommand != null) {
      // Removing it from the pipeline means a later reply status carrying this ID finds nothing
      // and cannot finish the task again.
      slotPipeline.getAndRemoveDataCommand(dataCommand.getId());
      failCommand(dataCommand.getUpdateTask(), updateError, now);
    }
  }

  private void failNonDataCommand(TransmissionCommand command, UpdateError updateError, DateTime now) {
    if (command instanceof CommittedCommand) {
      CommittedCommand<?> committedCommand = (CommittedCommand<?>)command;
      failCommand(committedCommand.getUpdateTask(), updateError, now);
    }
  }

  /**
   * A null error gives status FAILED and any error gives ERROR; the statistic carries only a time
   * of 59.
   */
  private void failCommand(UpdateTask updateTask, UpdateError updateError, DateTime now) {
    TransmissionStatistic transmissionStatistic = TransmissionStatistic
        .timeOnly(59);
    UpdateTaskStatus status =
        (updateError != null) ? UpdateTaskStatus.ERROR : UpdateTaskStatus.FAILED;
    accessPoint.labelUpdateFinished(updateTask, status, updateError, transmissionStatistic, now);
  }

  private void processJoinRequest(JoinRequest joinRequest, DateTime now) {
    if (joinRequest != null) {
      accessPoint.joinRequested(joinRequest.getSenderAddress(), now);
    }
  }

  private void processEvent(EventPacket event, DateTime now) {
    if (event != null) {
      accessPoint.eventReceived(event.getSenderAddress(), event.getEventType(), event
          .getEventData(), now);
    }
  }

  /**
   * Applies two independent checks to one entry: an error command ID, and an expected command ID
   * whose transmission has finished or never took place. A still-running transmission leaves its
   * command in the pipeline, and getAndRemove ensures each data command is finished at most once.
   */
  private void processUpdateStatus(ReplyQueueEntry entry, DateTime now) {
    SlotId slotId = entry.getSlotId();
    if (entry.isErrorCommandSet()) {
      CommittedDataCommand<?> dataCommand =
          slotPipeline.getAndRemoveDataCommand(entry.getErrorCommandId());
      if (dataCommand != null) {
        // No reception data exists for an error, so zeroed metrics and a time of 0 are reported.
        TransmissionInfo transmissionInfo =
            new TransmissionInfo(new RxMetrics(0, 0), new RxMetrics(0, 0), 0);
        TransmissionStatistic transmissionStatistic = TransmissionStatistic
            .fromTransmissionInfo(transmissionInfo, 0);
        logger.info("%s detected at slot %s for label %s.",
            entry.getErrorType().name(),
            slotId,
            dataCommand.getAddress());
        accessPoint.labelUpdateFinished(dataCommand.getUpdateTask(),
            UpdateTaskStatus.ERROR,
            entry.getUpdateError(),
            transmissionStatistic,
            now);
      } else {
        logger.error("Processing reply update status[%s], no data command available.",
            entry.getErrorType().name());
      }
    }
    if (entry.getExpectedCommandId() != null) {
      TransmissionStatus transmissionStatus = entry.getTransmissionStatus();
      if (transmissionStatus.isFinished()) {
        CommittedDataCommand<?> dataCommand =
            slotPipeline.getAndRemoveDataCommand(entry.getExpectedCommandId());
        if (dataCommand != null) {
          DataUpdateTask updateTask = dataCommand.getUpdateTask();
          UpdateTaskStatus status = transmissionStatus.toStatus();
          UpdateError updateError = transmissionStatus.toError();
          TransmissionInfo transmissionInfo = entry.getTransmissionInfo();
          // The time is the slot count times 59; for example, 14 slots give 826.
          int transmissionTime = entry.getTransmissionSlots() * 59;
          TransmissionStatistic transmissionStatistic = TransmissionStatistic
              .fromTransmissionInfo(transmissionInfo, transmissionTime);
          if (logger.isDebugEnabled()) {
            logger.debug("%s to label %s finished with status %s at slot %s.",
                updateTask.getClass().getSimpleName(),
                updateTask.getAddress(),
                status,
                slotId);
          }

          logger.info("Estimated slots: %d, actual slots: %d.",
              dataCommand.getBlockedSlots(14),
              entry.getTransmissionSlots());
          accessPoint.labelUpdateFinished(updateTask, status, updateError, transmissionStatistic,
              now);
        } else {
          logger.error("Processing reply update status[FINISHED], no data command available.");
        }
      } else if (transmissionStatus.isNoTransmission()) {
        CommittedDataCommand<?> dataCommand =
            slotPipeline.getAndRemoveDataCommand(entry.getExpectedCommandId());
        if (dataCommand != null) {
          DataUpdateTask updateTask = dataCommand.getUpdateTask();
          int transmissionTime = entry.getTransmissionSlots() * 59;
          TransmissionStatistic transmissionStatistic = TransmissionStatistic
              .timeOnly(transmissionTime);
          logger.warn("Missed update status for label %s at slot %s.",
              updateTask.getAddress(),
              slotId);
          accessPoint.labelUpdateFinished(updateTask,
              UpdateTaskStatus.ERROR,
              UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION,
              transmissionStatistic,
              now);
        } else {
          logger.error("Processing reply update status[NO_TRANSMISSION], no data command available.");
        }
      }
    }
  }

  /**
   * Sends one tick per pipeline slot, all with the same timestamp.
   */
  private void sendSlotTimerTicks(SlotId startSlotId) {
    DateTime now = DateTime.now();
    for (int i = 0; i < slotPipeline.getSize(); i++) {
      SlotId slotId = new SlotId(startSlotId.getId() + i);
      accessPoint.slotTimerTick(slotId, now);
    }
  }

  @Override
  public void shutdown() {
    shutdownRequested = true;
    slotPipeline.breakGetCommand();

    while (!shutdownFinished) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
      }
    }
    logger.info("Slot pipeline processing terminated");
  }

  /**
   * Fails the current packet of every pipeline place, then any data commands still registered.
   * Both callers hold the slotPipeline lock.
   */
  private void failAllCommandsInPipeline() {
    DateTime now = DateTime.now();
    for (PipelinePlace pp : slotPipeline.getAllPipelinePlaces()) {
      if (pp.getCurrentPacket() != null) {
        failAllCommands(pp.getCurrentPacket(), UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
      }
    }

    for (CommittedDataCommand<?> command : slotPipeline.getAndRemoveAllDataCommands()) {
      failDataCommand(command, UpdateError.ERROR_CODE_TRANSMITTER_COMMUNICATION, now);
    }
  }

  /**
   * Rounds down to a multiple of 16; for example, slot 37 gives 32.
   */
  public static SlotId calculateStartSlotId(SlotId id) {
    int newSlotId = id.getId() - id.getId() % 16;
    return new SlotId(newSlotId);
  }

  /**
   * The flag is cleared before the command is queued so that a result from an earlier reinitialize
   * cannot end this wait. The wait then polls in 2 ms steps until the worker finishes, shutdown is
   * requested, or the worker has stopped.
   */
  public void reInitializeAndWait(SlotId slotId) {
    this.reInitializeDone = false;
    this.slotPipeline.putReinitializeOnQueue(slotId);
    synchronized (this) {
      while (!shutdownRequested && !shutdownFinished && reInitializeDone == false) {
        try {
          this.wait(2);
        } catch (InterruptedException ie) {
          logger.logException(ie);
        }
      }
    }

  }
}
