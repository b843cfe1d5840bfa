/*
 * Runs a Swing window for editing, starting and stopping a table of thin access point
 * configurations. ThinAccessPointTableModel.isUdp on an entry's access point id decides whether
 * the UDP or the TCP controller handles it. The constructor builds the toolbar and bottom buttons,
 * loads the initial configuration files and shows the frame. Selection changes drive the button
 * states. Add and edit go through ControllerConfigurationDialog, which calls back into
 * addConfiguration or updateConfiguration. The modified flag, configurationFile and usedPorts are
 * shared by load, save, add, remove and close, and checkModified guards loading and exiting
 * against losing unsaved changes.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.controller.tcp.TCPAccessPointController;
import at.draverel.esl.accesspoint.controller.udp.UDPAccessPointController;
import at.draverel.esl.accesspoint.controller.udp.UDPAccessPointModel;
import at.draverel.esl.accesspoint.controller.xml.AccessPointControllerConfigurationXMLSerializer;
import at.draverel.esl.gui.AboutDialog;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.io.FilenameUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;

public class AccessPointControllerGUI
{
  /**
   * Set once in the static initializer below and shared by every instance.
   */
  static ESLLogger logger;
  static
  {
    // Adds the BouncyCastle provider to java.security.Security for the whole JVM, once per class
    // initialization.
    Security.addProvider(new BouncyCastleProvider());
    logger = ESLLogger.getLogger(AccessPointControllerGUI.class);
  }

  /**
   * First web-server port tried for each access point. addConfiguration counts upward from here,
   * and both configuration loaders are given it.
   */
  private static final int INITIAL_PORT = 8080;
  private ESLFrame frame;
  private JButton loadButton;
  private JButton startButton;
  private JButton stopButton;
  private ThinAccessPointTableModel tableModel;
  private JTable table;
  private final UDPAccessPointController udpController;
  private final TCPAccessPointController tcpController;
  private JFileChooser fileChooser;
  private final AccessPointControllerConfigurationXMLSerializer serializer;
  private JToolBar toolBar;
  private final Transformer transformer;
  /**
   * Set by add, update and remove, and cleared only by a save that wrote the file. checkModified
   * reads it before a load or exit.
   */
  private boolean modified = false;
  private final ControllerConfigurationDialog dialog;
  /**
   * Web-server ports held by table rows. It is rebuilt on construction and load, grows in
   * addConfiguration and shrinks in onRemoveButton, so new entries do not reuse a port.
   */
  private List<Integer> usedPorts = new ArrayList<Integer>();
  /**
   * Null until a load succeeds or Save as picks a file. onSaveButton writes to this file, and
   * checkModified goes through saveAs while it is null.
   */
  private File configurationFile;

  /**
   * Draws ControllerStatus cells as centred status text, green when running and red when not
   * running.
   */
  class ControllerStatusCellRenderer extends DefaultTableCellRenderer
  {

    private final Color ONLINE_BACKGROUND_COLOR = new Color(91, 255, 91);
    private final Color OFFLINE_BACKGROUND_COLOR = new Color(255, 91, 91);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Passes false for hasFocus so a status cell never draws the focus border.
      super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      if (value != null)
      {
        ControllerStatus status = (ControllerStatus) value;
        setText(status.getStatusText());
        setHorizontalAlignment(SwingConstants.CENTER);
        // Selected rows keep the selection colors set by the super call. Any status other than the
        // two below keeps the default colors.
        if (!isSelected)
        {
          if (status == ControllerStatus.RUNNING)
          {
            setForeground(Color.BLACK);
            setBackground(ONLINE_BACKGROUND_COLOR);
          }
          else if (status == ControllerStatus.NOT_RUNNING)
          {
            setForeground(Color.WHITE);
            setBackground(OFFLINE_BACKGROUND_COLOR);
          }
        }
      }
      return this;
    }
  }

  /**
   * The configs paths are loaded through ConfigurationLoader. The frame becomes visible before the
   * constructor returns. A TransformerConfigurationException is rethrown as
   * InitializationException.
   */
  public AccessPointControllerGUI(UDPAccessPointController udpController, TCPAccessPointController tcpController, List<String> configs)
      throws InitializationException
  {
    try
    {
      // A single transformer is reused by writeDocument for every save. The second property is the
      // Apache XSLT key that sets the indent width to four.
      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    }
    catch (TransformerConfigurationException exc)
    {
      throw new InitializationException(exc);
    }
    this.serializer = new AccessPointControllerConfigurationXMLSerializer();
    this.udpController = udpController;
    this.tcpController = tcpController;
    GUIUtils.setSystemLookAndFeel();
    this.frame = new ESLFrame(IconUtils.loadApplicationIcons(AccessPointControllerGUI.class.getSimpleName()));
    frame.setTitle("Labelworks Access Point Controller");
    frame.setLayout(new BorderLayout());
    // Closing the window goes through onFrameClose, which only exits when the unsaved-changes
    // prompt is not cancelled.
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent event)
      {
        onFrameClose();
      }
    });
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setRollover(true);
    
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setRollover(true);

    JButton addButton = new JButton(IconUtils.loadIcon("NewRecordAction"));
    addButton.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        onAddButton();
      }
    });
    addButton.setFocusable(false);
    toolBar.add(addButton);
    
    // Edit and remove start disabled. updateButtons enables them once the selection contains a
    // stopped entry.
    editButton = new JButton(IconUtils.loadIcon("EditRecordsAction"));
    editButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onEditButton();
      }
    });
    editButton.setFocusable(false);
    editButton.setEnabled(false);
    toolBar.add(editButton);

    removeButton = new JButton(IconUtils.loadIcon("DeleteRecordsAction"));
    removeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onRemoveButton();
      }
    });
    removeButton.setFocusable(false);
    removeButton.setEnabled(false);
    toolBar.add(removeButton);
    

    
    JButton aboutButton = new JButton("About");
    aboutButton.setFocusable(false);
    aboutButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The version shown comes from Info loaded for AccessPointController. Any failure is
          // only logged and no dialog appears.
          Info info = Info.load(AccessPointController.class);
          new AboutDialog(frame, "Labelworks Access Point Controller", info.getVersion());
        }
        catch (Exception exc)
        {
          logger.warn("Error loading about dialog (%s)", exc.getMessage());
          logger.logExceptionIfDebugEnabled(exc);
        }
      }
    });
    toolBar.add(aboutButton);
    frame.add(toolBar, BorderLayout.NORTH);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new FlowLayout());
    loadButton = new JButton("Load Configuration..");
    loadButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onLoadButton();
      }
    });
    buttonPanel.add(loadButton);
    
    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onSaveButton();
      }
    });
    buttonPanel.add(saveButton);
    
    JButton saveAsButton = new JButton("Save as..");
    saveAsButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onSaveAsButton();
      }
    });
    buttonPanel.add(saveAsButton);
    
    startButton = new JButton("Start");
    startButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onStartButton();
      }
    });
    buttonPanel.add(startButton);
    
    stopButton = new JButton("Stop");
    stopButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onStopButton();
      }
    });
    
    buttonPanel.add(stopButton);
    bottomPanel.add(buttonPanel, BorderLayout.CENTER);
    
    frame.add(bottomPanel, BorderLayout.SOUTH);
    
    JPanel mainPanel = new JPanel(new BorderLayout());
    // The loader is given INITIAL_PORT. The port each resulting server configuration carries is
    // then recorded so later additions skip it.
    ConfigurationLoader configurationLoader = new ConfigurationLoader(INITIAL_PORT);
    List<ThinAccessPointConfiguration> configurations = configurationLoader.loadConfigurationsFromFiles(configs);
    for(ThinAccessPointConfiguration configuration : configurations)
      usedPorts.add(((StandaloneThinAccessPointWebServerConfiguration) configuration.getServerConfiguration()).getPort());
    // The table model reads run state from both controllers' current models, so repainting shows
    // their status.
    tableModel = new ThinAccessPointTableModel(udpController.getModel(), tcpController.getModel(), configurations);
    table = new JTable(tableModel);
    table.setDefaultRenderer(ControllerStatus.class, new ControllerStatusCellRenderer());
    // Because of the row sorter, view and model row indices can differ. Every handler converts
    // with convertRowIndexToModel before reading the model.
    table.setAutoCreateRowSorter(true);
    table.setFillsViewportHeight(true);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {

      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        updateButtons();
      }
    });
    table.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent e)
      {
        // A left double-click selects only the clicked row and opens it for editing, subject to
        // the same running check as the Edit button.
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
        {
          Point point = e.getPoint();
          int rowNumber = table.rowAtPoint(point);
          if (rowNumber >= 0)
          {
            // selection works on view indices; onEditButton converts to the model index
            table.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
            onEditButton();
          }
        }
      };
    });
    mainPanel.add(new JScrollPane(table));
    frame.add(mainPanel, BorderLayout.CENTER);
    fileChooser = new JFileChooser();
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Directories stay visible so the user can navigate. Other files are hidden, but a typed name
    // is still accepted, and saveAs appends .xml.
    fileChooser.setFileFilter(new FileFilter()
    {

      @Override
      public String getDescription()
      {
        return "XML Files";
      }

      @Override
      public boolean accept(File file)
      {
        return file.isDirectory() || FilenameUtils.isExtension(file.getName(), "xml");
      }
    });
    // Start and stop stay disabled until updateButtons sees a selection.
    startButton.setEnabled(false);
    stopButton.setEnabled(false);
    // The dialog gets this GUI as its callback target for addConfiguration and
    // updateConfiguration.
    this.dialog = new ControllerConfigurationDialog(frame, this);
    frame.setPreferredSize(new Dimension(600, 300));
    frame.pack();
    frame.setVisible(true);
  }

  private JButton removeButton;
  private JButton editButton;

  /**
   * Deferred with invokeLater so it runs on the event thread after the selection change. Each
   * selected running row enables Stop, and each stopped row enables Start, Edit and Remove. A mix,
   * such as one running and one stopped row, therefore enables all four buttons.
   */
  protected void updateButtons()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (table.getSelectedRowCount() == 0)
        {
          startButton.setEnabled(false);
          stopButton.setEnabled(false);
          editButton.setEnabled(false);
          removeButton.setEnabled(false);
        }
        else
        {
          // All buttons are reset first, so only the rows in the loop below can enable them.
          startButton.setEnabled(false);
          stopButton.setEnabled(false);
          editButton.setEnabled(false);
          removeButton.setEnabled(false);
          int[] selectedRows = table.getSelectedRows();
          for (int index : selectedRows)
          {
            // Skips indices that no longer exist once the model has been emptied.
            if (index >= 0 && tableModel.getRowCount() > 0)
            {
              int modelIndex = table.convertRowIndexToModel(index);
              if (tableModel.isRunning(modelIndex))
              {
                stopButton.setEnabled(true);
              }
              else
              {
                startButton.setEnabled(true);
                editButton.setEnabled(true);
                removeButton.setEnabled(true);
              }
            }
          }
        }
      }
    });
  }

  /**
   * getSelectedRow gives only one row, so with several rows selected just one is edited. The
   * dialog receives the model index, which later comes back to updateConfiguration so that row is
   * replaced.
   */
  protected void onEditButton()
  {
    int selectedRow = table.getSelectedRow();
    if (selectedRow >= 0)
    {
      int convertedIndex = table.convertRowIndexToModel(selectedRow);
      ThinAccessPointConfiguration configuration = tableModel.getConfiguration(convertedIndex);
      // The access point id alone decides which controller's model is asked whether the entry
      // runs.
      if (ThinAccessPointTableModel.isUdp(configuration.getAccessPointId()))
      {
        if (!udpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          // Only the id, remote address and remote port go to the dialog. The row's server
          // configuration stays in the table model.
          AccessPointControllerConfiguration config = new AccessPointControllerConfiguration(configuration.getAccessPointId(),
              configuration.getRemoteAddress(), configuration.getRemotePort());
          dialog.showDialog(config, convertedIndex);
        }
        else
        {
          showWarning("Running configuration", "Stop entry before editing");
        }
      }
      else
      {
        if (!tcpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          AccessPointControllerConfiguration config = new AccessPointControllerConfiguration(configuration.getAccessPointId(),
              configuration.getRemoteAddress(), configuration.getRemotePort());
          dialog.showDialog(config, convertedIndex);
        }
        else
        {
          showWarning("Running configuration", "Stop entry before editing");
        }
      }
    }
  }

  /**
   * Works in two passes. The first checks every selected row and returns on the first running one,
   * before anything is removed, so a partial removal cannot happen. Collecting first also keeps
   * view indices valid while rows are removed.
   */
  protected void onRemoveButton()
  {
    int[] selectedRows = table.getSelectedRows();
    List<ThinAccessPointConfiguration> configurations = new ArrayList<ThinAccessPointConfiguration>();
    for (int selectedRow : selectedRows)
    {
      ThinAccessPointConfiguration configuration = tableModel.getConfiguration(table.convertRowIndexToModel(selectedRow));
      if (ThinAccessPointTableModel.isUdp(configuration.getAccessPointId()))
      {
        if (udpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          showWarning("Still running", String.format("Please stop access point with address %s before removing", configuration.getRemoteAddress()));
          return;
        }
      }
      else
      {
        if (tcpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          showWarning("Still running", String.format("Please stop access point with address %s before removing", configuration.getRemoteAddress()));
          return;
        }
      }
      configurations.add(configuration);
    }
    for (ThinAccessPointConfiguration configuration : configurations)
    {
      // Boxing to Integer makes this call List.remove(Object), which removes the port value.
      // remove(int) would instead treat a port such as 8081 as a list index.
      usedPorts.remove(new Integer(((StandaloneThinAccessPointWebServerConfiguration) configuration.getServerConfiguration()).getPort()));
      tableModel.removeConfiguration(configuration);
    }
    // Any selection at all marks the configuration modified.
    modified = selectedRows.length > 0;
    table.repaint();
    updateButtons();
  }

  /**
   * A null configuration and index -1 open the dialog for a new entry, which reaches
   * addConfiguration.
   */
  protected void onAddButton()
  {
    dialog.showDialog(null, -1);
    updateButtons();
  }

  /**
   * Stopping means removing the access point from its controller. Rows that are already stopped
   * are skipped. The buttons are then set directly, without going through updateButtons.
   */
  protected void onStopButton()
  {
    int[] indices = table.getSelectedRows();
    for (int index : indices)
    {
      int modelIndex = table.convertRowIndexToModel(index);
      ThinAccessPointConfiguration configuration = tableModel.getConfiguration(modelIndex);
      if (ThinAccessPointTableModel.isUdp(configuration.getAccessPointId()))
      {
        if (udpController.getModel().isRunning(configuration.getAccessPointId()))
          udpController.removeAccessPoint(configuration);
      }
      else
      {
        if (tcpController.getModel().isRunning(configuration.getAccessPointId()))
          tcpController.removeAccessPoint(configuration);
      }
    }
    stopButton.setEnabled(false);
    startButton.setEnabled(true);
    table.repaint();
  }

  /**
   * Starting hands the configuration to its controller with addAccessPoint. A failure is only
   * logged, and the remaining selected rows are still tried.
   */
  protected void onStartButton()
  {
    int[] indices = table.getSelectedRows();
    for (int index : indices)
    {
      int modelIndex = table.convertRowIndexToModel(index);
      if (index == -1)
        return;
      ThinAccessPointConfiguration configuration = tableModel.getConfiguration(modelIndex);
      if (ThinAccessPointTableModel.isUdp(configuration.getAccessPointId()))
      {
        if (!udpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          try
          {
            udpController.addAccessPoint(configuration);
          }
          catch (InitializationException exc)
          {
            logger.warn("Could not start access point instance: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
          }
        }
      }
      else
      {
        if (!tcpController.getModel().isRunning(configuration.getAccessPointId()))
        {
          try
          {
            tcpController.addAccessPoint(configuration);
          }
          catch (InitializationException exc)
          {
            logger.warn("Could not start access point instance: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
          }
        }
      }
    }
    // These button states are set even when a start failed.
    stopButton.setEnabled(true);
    startButton.setEnabled(false);
    table.repaint();
  }

  protected void onLoadButton()
  {
    // The running counts of both controllers are added, because loading replaces both models.
    int runningAccesPoints = udpController.getModel().getRunningConfigurations().size();
    runningAccesPoints += tcpController.getModel().getRunningConfigurations().size();
    if (runningAccesPoints > 0)
    {
      int returnValue = JOptionPane.showConfirmDialog(frame, String.format("The access points will be stopped, after you load another configuration. Do you want to continue?"),
          String.format("%d access point(s) running", runningAccesPoints), JOptionPane.CANCEL_OPTION);
      if(returnValue == JOptionPane.CANCEL_OPTION)
        return;
    }
    // After that, unsaved edits are offered for saving, and Cancel or a failed save aborts the
    // load.
    if (checkModified() != JOptionPane.CANCEL_OPTION)
    {
      // Clears the name left over from an earlier use of the chooser.
      fileChooser.setSelectedFile(new File(""));
      if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
      {
        FileInputStream inputStream = null;
        try
        {
          File selectedFile = fileChooser.getSelectedFile();
          inputStream = new FileInputStream(selectedFile);
          // Parsing comes before any shutdown, so an unreadable file leaves the running access
          // points and the current table untouched.
          Collection<AccessPointControllerConfiguration> configurations = serializer.parseConfigurations(inputStream);
          // Each controller is shut down and given a fresh model. The new table model is built on
          // these same instances so its status column follows the controllers.
          udpController.shutdownAllAccessPoints();
          UDPAccessPointModel udpModel = new UDPAccessPointModel();
          udpController.setModel(udpModel);
          tcpController.shutdownAllAccessPoints();
          AccessPointModel<TCPAccessPoint> tcpModel = new AccessPointModel<TCPAccessPoint>();
          tcpController.setModel(tcpModel);
          ConfigurationLoader configurationLoader = new ConfigurationLoader(INITIAL_PORT);
          List<ThinAccessPointConfiguration> configs = configurationLoader.createConfigurations(configurations);
          // Port reservations are rebuilt from the newly created configurations only.
          usedPorts.clear();
          for(ThinAccessPointConfiguration configuration : configs)
            usedPorts.add(((StandaloneThinAccessPointWebServerConfiguration) configuration.getServerConfiguration()).getPort());
          tableModel = new ThinAccessPointTableModel(udpModel, tcpModel, configs);
          table.setModel(tableModel);
          // Recorded only after everything succeeded, so Save writes back to the loaded file.
          configurationFile = selectedFile;
        }
        catch (SerializeException exc)
        {
          logger.logExceptionIfDebugEnabled(exc);
          JOptionPane.showMessageDialog(frame, exc.getMessage(), "Could not parse configuration file", JOptionPane.ERROR_MESSAGE);
        }
        catch (FileNotFoundException exc)
        {
          logger.logExceptionIfDebugEnabled(exc);
          JOptionPane.showMessageDialog(frame, exc.getMessage(), "File not found", JOptionPane.ERROR_MESSAGE);
        }
        catch (InitializationException exc)
        {
          logger.logExceptionIfDebugEnabled(exc);
          JOptionPane.showMessageDialog(frame, exc.getMessage(), "Could not load configuration file", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
          // Runs on every path, including the error dialogs above.
          StreamUtils.close(inputStream);
        }
      }
    }
  }

  /**
   * Both controllers are shut down before System.exit ends the JVM. Cancel leaves the window open
   * and everything running.
   */
  protected void onFrameClose()
  {
    if (checkModified() != JOptionPane.CANCEL_OPTION)
    {
      udpController.shutdown();
      tcpController.shutdown();
      System.exit(0);
    }
  }

  /**
   * The index is a model index from onEditButton. The row keeps its existing server configuration
   * and web-server port, while the id, remote address and remote port come from the dialog. A
   * duplicate reported by the table model is shown as a warning.
   */
  public void updateConfiguration(AccessPointControllerConfiguration accessPointControllerConfiguration, int index)
  {
    modified = true;
    ThinAccessPointConfiguration configuration = tableModel.getConfiguration(index);
    if (configuration != null)
    {
      try
      {
        ThinAccessPointConfiguration newConfig = new ThinAccessPointConfiguration(accessPointControllerConfiguration.getAccessPointId(),
            configuration.getServerConfiguration(), accessPointControllerConfiguration.getAddress(), accessPointControllerConfiguration.getPort(), false);
        tableModel.updateConfiguration(newConfig, index);
        table.repaint();
      }
      catch (InitializationException exc)
      {
        logger.warn("Could not create configuration for access point %d: %s", accessPointControllerConfiguration.getAccessPointId(), exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);
        showWarning("Could not update configuration", exc.getMessage());
      }
      catch (DuplicateEntryException exc)
      {
        logger.warn(exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);
        showWarning("Could not update configuration", exc.getMessage());
      }
    }
  }

  /**
   * Entries are unique by remote address. The port loop tries INITIAL_PORT up to INITIAL_PORT plus
   * the row count, which is one more candidate than there are rows. When usedPorts holds one port
   * per row, a free one is always found. For example, rows on 8080 and 8082 give the range 8080 to
   * 8082, and 8081 is chosen.
   */
  public void addConfiguration(AccessPointControllerConfiguration accessPointControllerConfiguration)
  {
    modified = true;
    if (tableModel.getConfiguration(accessPointControllerConfiguration.getAddress()) != null)
    {
      showWarning("Already in list", String.format("Configuration with address %s already in list.", accessPointControllerConfiguration.getAddress()));
      return;
    }
    int port = 0;
    for (int index = INITIAL_PORT; index <= INITIAL_PORT + tableModel.getRowCount(); index++)
    {
      if (!usedPorts.contains(index))
      {
        port = index;
        // The port is reserved before the configuration is built.
        usedPorts.add(port);
        break;
      }
    }
    try
    {
      ThinAccessPointConfiguration newConfig = new ThinAccessPointConfiguration(accessPointControllerConfiguration.getAccessPointId(),
          new StandaloneThinAccessPointWebServerConfiguration(port), accessPointControllerConfiguration.getAddress(),
              accessPointControllerConfiguration.getPort(), false);
      tableModel.addConfiguration(newConfig);
    }
    catch (InitializationException exc)
    {
      logger.warn("Could not create configuration for access point %d: %s", accessPointControllerConfiguration.getAccessPointId(), exc.getMessage());
      logger.logExceptionIfDebugEnabled(exc);
    }
    catch (DuplicateEntryException exc)
    {
      logger.warn(exc.getMessage());
      logger.logExceptionIfDebugEnabled(exc);
      showWarning("Could not create configuration", exc.getMessage());
    }
    
  }

  private void showWarning(String title, String message)
  {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * An empty table saves nothing. With no file chosen yet, control passes to saveAs, which calls
   * back here once a file is set.
   */
  protected void onSaveButton()
  {
    if (tableModel.getRowCount() > 0)
    {
      if (configurationFile != null)
      {
        // Only the id, remote address and remote port are kept per entry, so web-server ports are
        // not written. Guava's transform gives a view that the serializer iterates.
        Collection<AccessPointControllerConfiguration> configurations = Collections2.transform(tableModel.getConfigurations(),
            new Function<ThinAccessPointConfiguration, AccessPointControllerConfiguration>()
            {
              @Override
              public AccessPointControllerConfiguration apply(ThinAccessPointConfiguration config)
              {
                return new AccessPointControllerConfiguration(config.getAccessPointId(), config.getRemoteAddress(), config.getRemotePort());
              }
            });
        Document document = serializer.toXML(configurations);
        try
        {
          writeDocument(configurationFile, document);
          // Cleared only after the write succeeded. checkModified relies on this to tell that a
          // save failed.
          modified = false;
        }
        catch (IOException exc)
        {
          logger.warn("Could not save configuration file (%s)", configurationFile.getName());
          logger.logExceptionIfDebugEnabled(exc);
          JOptionPane.showMessageDialog(frame, exc.getMessage(), "Could not save configuration", JOptionPane.ERROR_MESSAGE);
        }
        catch (SerializeException exc)
        {
          logger.warn("Could not save configuration file (%s)", configurationFile.getName());
          logger.logExceptionIfDebugEnabled(exc);
          JOptionPane.showMessageDialog(frame, exc.getMessage(), "Could not save configuration", JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        onSaveAsButton();
      }
    }
  }

  protected void onSaveAsButton()
  {
    saveAs();
  }
  
  /**
   * Returns the overwrite prompt's answer when a file was chosen, CANCEL_OPTION when the file
   * chooser was cancelled, and YES_OPTION for an empty table. checkModified passes this on.
   */
  private int saveAs()
  {
    if (tableModel.getRowCount() > 0)
    {
      // Clears the previous name so the chooser does not suggest the last file.
      fileChooser.setSelectedFile(new File(""));
      // In JOptionPane YES_OPTION and OK_OPTION are both 0, so a file that does not exist yet
      // counts as confirmed.
      int returnValue = JOptionPane.YES_OPTION;
      if (fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
      {
        File selectedFile = fileChooser.getSelectedFile();
        // A name without the xml extension gets it appended, so "config" is saved as
        // "config.xml", and the overwrite prompt asks about that file.
        if(!FilenameUtils.isExtension(selectedFile.getName(), "xml"))
          selectedFile = new File(selectedFile.getAbsolutePath() + ".xml"); 
        // The overwrite prompt has Yes, No and Cancel. Only Yes lets the save go ahead, and the
        // answer is returned either way.
        if (selectedFile.exists())
          returnValue = JOptionPane.showConfirmDialog(frame, "The file already exists. Do you want to overwrite the file?");
        if (returnValue == JOptionPane.OK_OPTION)
        {
          // onSaveButton then writes to this file because configurationFile is now set.
          configurationFile = selectedFile;
          if (configurationFile != null)
            onSaveButton();
        }
        return returnValue;
      }
      return JOptionPane.CANCEL_OPTION;
    }
    return JOptionPane.YES_OPTION;
  }

  /**
   * FileOutputStream truncates an existing file. The document is written through the shared
   * indenting transformer, and the stream is closed in finally even when writing throws.
   */
  private void writeDocument(File destinationFile, Document document) throws IOException, SerializeException
  {
    OutputStream outputStream = null;
    try
    {
      outputStream = new FileOutputStream(destinationFile);
      XMLContentProducer contentProducer = new XMLContentProducer(document, transformer, null);
      contentProducer.writeTo(outputStream);
    }
    finally
    {
      StreamUtils.close(outputStream);
    }
  }
  
  /**
   * Returns YES_OPTION when nothing changed. When changed, Yes saves, going through saveAs if no
   * file has been chosen yet. No discards the changes, and Cancel returns CANCEL_OPTION, which
   * callers treat as abort; so does a save that failed.
   */
  private int checkModified()
  {
    // Without modifications no prompt appears and callers go ahead.
    int returnValue = JOptionPane.YES_OPTION;
    if (modified)
    {
      // The prompt has Yes, No and Cancel. No returns NO_OPTION, which is not CANCEL_OPTION, so
      // callers go ahead and drop the changes.
      returnValue = JOptionPane.showConfirmDialog(frame, "The configuration was modified, do you want to save it?");
      if(returnValue == JOptionPane.OK_OPTION)
      {
        if (configurationFile == null)
          returnValue = saveAs();
        else
          onSaveButton();
        // A modified flag still set after saving means nothing was written. One case is an
        // IOException: saveAs returns 0 but the flag stays true, so 2 is returned. An empty table
        // skips the save yet keeps 0, because onSaveButton does nothing then and the row count is
        // zero.
        if (returnValue == JOptionPane.OK_OPTION && modified && tableModel.getRowCount() > 0)
          returnValue = JOptionPane.CANCEL_OPTION;
      }
    }
    return returnValue;
  }
}
