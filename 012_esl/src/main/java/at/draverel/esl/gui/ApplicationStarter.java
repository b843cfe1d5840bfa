/*
 * Starts one of a set of named applications by calling its static main(String[]) through
 * reflection. With no command-line arguments it shows a frame that lists the names and shows a
 * description and an argument field. Otherwise the first argument names the application and the
 * rest become its parameters. In both cases stdout and stderr are first teed into an in-memory
 * buffer, and a security manager is installed whose exit check shows the first five buffered lines
 * in an error dialog when the exit status is positive. A name is looked up as a map key first and
 * otherwise loaded as a class name, which is accepted only if that class is one of the map's
 * values.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.MouseEventAdapter;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Application launcher. Allows other applications to be launched from within a UI, or from the command line.
 */
public class ApplicationStarter {

    /**
     * Maps each display name to the class whose main is invoked; the sorted key set fills the
     * list.
     */
    private final Map<String, Class<?>> applications;
    /**
     * Null when built through the three-argument constructor; updateDescription then shows
     * nothing.
     */
    private final Map<String, String> applicationDescriptions;

    /**
     * These UI fields are only set by showFrame and stay null on the command-line path.
     */
    private JFrame frame;
    private JList applicationBox;
    private JTextField parameterTextArea;
    private JLabel descriptionLabel;

    /**
     * Creates a new instance of ApplicationStarter.
     *
     * @param applications all known applications
     * @param commands the command line commands, contains the name of the application to start
     */
    public ApplicationStarter(String title, Map<String, Class<?>> applications, String[] commands) {
        // Passes null descriptions, so no description is ever shown.
        this(title, applications, null, commands);
    }

    /**
     * Creates a new instance of ApplicationStarter.
     *
     * @param applications all known applications
     * @param applicationDescriptions the application descriptions
     * @param commands the command line commands, contains the name of the application to start
     */
    public ApplicationStarter(
            String title,
            final Map<String, Class<?>> applications,
            final Map<String, String> applicationDescriptions,
            String[] commands) {
        // From here on everything written to System.out and System.err still reaches the console
        // and is also copied into baos, which is the text the exit dialog shows.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(baos);
        final PrintStream teeStdOut = new TeeStream(System.out, ps);
        System.setOut(teeStdOut);
        final PrintStream teeStdErr = new TeeStream(System.err, ps);
        System.setErr(teeStdErr);
        // Wraps whatever security manager was installed before: permission checks are delegated to
        // it when present and otherwise allowed, and only checkExit adds behaviour.
        System.setSecurityManager(new SecurityManager() {
            private final SecurityManager parent = System.getSecurityManager();
            public void checkPermission(Permission perm) {
                if (parent != null) parent.checkPermission(perm);
            }
            public void checkExit(int status) {
                // display the collected output if the exit status indicates an error
                if (status > 0) {
                    JOptionPane.showMessageDialog(null, getFirstLines(baos.toString(), 5), "Error starting application", JOptionPane.ERROR_MESSAGE);
                    StreamUtils.close(baos);
                }
            }
        });

        this.applications = applications;
        this.applicationDescriptions = applicationDescriptions;
        // A null or empty argument array selects the interactive launcher.
        if ((commands == null) || (commands.length < 1)) {
            GUIUtils.setSystemLookAndFeel();
            showFrame(title);
        } else {
            // Copies every argument after the first. For example {"Foo", "-a", "b"} starts "Foo"
            // with {"-a", "b"}, and {"Foo"} starts it with an empty array.
            String[] params = new String[]{};
            final String application = commands[0];
            if (commands.length > 1) {
                params = new String[commands.length - 1];
                for (int i = 1; i < commands.length; i++) {
                    params[i - 1] = commands[i];
                }
            }
            try {
                startApplication(application, params);
            } catch (InitializationException exc) {
                // The stack trace goes through the teed stderr into the buffer, and exit status 1
                // then makes checkExit show its first lines.
                exc.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Splits on runs of CR and LF, so blank lines are dropped, then joins at most numberOfLines
     * pieces with the platform line separator and no trailing one. For example "a\r\n\r\nb\nc"
     * with 2 gives "a", separator, "b"; an empty string gives an empty result.
     */
    protected String getFirstLines(String string, int numberOfLines) {
        final String[] splitted = string.split("[\\r\\n]+");
        StringBuilder builder = new StringBuilder();
        final int length = splitted.length < numberOfLines ? splitted.length : numberOfLines;
        for (int i = 0; i < length; i++) {
            builder.append(splitted[i]);
            if (i < length-1) {
                builder.append(System.getProperty("line.separator"));
            }
        }
        return builder.toString();
    }

    private void startApplication(String application, String[] params) throws InitializationException {
        try {
            Class<?> applicationClass = null;
            if (applications.containsKey(application)) {
                applicationClass = applications.get(application);
            } else {
                // An unknown class name throws ClassNotFoundException, which is wrapped below.
                applicationClass = Class.forName(application);
                // A loadable class is still rejected unless it is one of the map's values, so only
                // listed applications can be started by class name.
                if (!applications.containsValue(applicationClass)) {
                    throw new InitializationException("No application known with the name %s", application);
                }
            }
            // getMethod only finds a public main taking a single String[].
            final Method mainMethod = applicationClass.getMethod("main", new Class[]{String[].class});
            // The null receiver calls main as a static method; params is wrapped in an Object[] so
            // the whole array is passed as the one argument instead of being spread.
            mainMethod.invoke(null, new Object[]{params});
        } catch (ClassNotFoundException exc) {
            throw new InitializationException(exc);
        } catch (SecurityException exc) {
            throw new InitializationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new InitializationException(exc);
        } catch (IllegalArgumentException exc) {
            throw new InitializationException(exc);
        } catch (IllegalAccessException exc) {
            throw new InitializationException(exc);
        } catch (InvocationTargetException exc) {
            throw new InitializationException(exc);
        }
    }

    private void showFrame(String title) {
        frame = new ESLFrame(IconUtils.loadApplicationIcons(title));
        try {
            final Info info = Info.load(ApplicationStarter.class);
            // For example title "Tool", version string "1.2" and build 34 give "Tool - 1.2 (34)".
            // If the info cannot be loaded, the plain title is kept.
            title = String.format("%s - %s (%d)", title, info.getVersion().getVersionString(), info.getVersion().getBuild());
        } catch (SerializeException exc) {
            // ignore
        } catch (InitializationException exc) {
            // ignore
        }
        frame.setTitle(title);
        frame.setLayout(new BorderLayout());
        final String[] applicationNames = applications.keySet().toArray(new String[applications.size()]);
        // Names are sorted so the list order does not depend on the map's iteration order.
        Arrays.sort(applicationNames);
        applicationBox = new JList(applicationNames);
        applicationBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        applicationBox.setCellRenderer(new IconListCellRenderer());
        applicationBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        applicationBox.setBorder(new EmptyBorder(10, 10, 10, 10));
        // With HORIZONTAL_WRAP the names fill rows left to right; ceil(n / 4) rows give about four
        // per row, for example 10 names give 3 rows.
        applicationBox.setVisibleRowCount((int) Math.ceil(applicationNames.length / 4.0f));

        applicationBox.addMouseListener(new MouseEventAdapter() {
            public void onDoubleClick(MouseEvent event) {
                // A double-click starts the application just like the Start button.
                onStartApplicationButton();
            }
        });

        applicationBox.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onListSelectionChanged();
            }
        });

        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Choose application:")));
        topPanel.add(new JScrollPane(applicationBox), BorderLayout.NORTH);

        // Description panel
        final JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Description:")));
        descriptionLabel = new JLabel(" ");
        final JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        descriptionPanel.add(descriptionLabel);
        centerPanel.add(descriptionPanel);

        final JPanel bottomPanel = new JPanel(new BorderLayout());
        parameterTextArea = new JTextField(30);
        parameterTextArea.setFont(new Font("Arial", Font.PLAIN, 12));

        final JScrollPane scrollPane = new JScrollPane(parameterTextArea);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Command line arguments:")));
        bottomPanel.add(scrollPane, BorderLayout.NORTH);

        final JPanel buttonPanel = new JPanel(new FlowLayout());
        final JButton startButton = new JButton("Start");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                onStartApplicationButton();
            }
        });
        buttonPanel.add(startButton);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

        frame.add(topPanel, BorderLayout.NORTH);
        frame.add(centerPanel, BorderLayout.CENTER);
        frame.add(bottomPanel, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Pressing Enter in the frame triggers Start.
        frame.getRootPane().setDefaultButton(startButton);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // Revalidates and repacks on a later pass of the event queue, after the frame is shown, so
        // the size also reflects the wrapped list layout.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                applicationBox.revalidate();
                frame.pack();
            }
        });
    }

    /**
     * Protected hook so subclasses can react to selection changes; by default it only updates the
     * description.
     */
    protected void onListSelectionChanged() {
        updateDescription();
    }

    private void updateDescription() {
        // Without descriptions or without a selection the label keeps its current text.
        if ((applicationDescriptions != null) && (applicationBox.getSelectedIndex() >= 0)) {
            // The name is read now, while the label update and repack are deferred to a later
            // event-queue pass.
            final String applicationName = applicationBox.getSelectedValue().toString();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (applicationDescriptions.containsKey(applicationName)) {
                        descriptionLabel.setText(getDescriptionText(applicationDescriptions.get(applicationName)));
                    } else {
                        // A name without a description clears the label rather than leaving the
                        // previous application's text.
                        descriptionLabel.setText("");
                    }
                    // Repacks so the frame grows or shrinks to fit the description.
                    frame.pack();
                }
            });
        }
    }

    protected String getDescriptionText(String description) {
        // Wrapping in HTML makes the JLabel render the description as HTML, so it wraps as a
        // paragraph and may contain markup.
        final StringBuilder builder = new StringBuilder("<html><body><p>");
        builder.append(description);
        builder.append("</p></body></html>");
        return builder.toString();
    }

    protected void onStartApplicationButton() {
        // Without a selection the click does nothing and the frame stays open.
        if (applicationBox.getSelectedValue() == null) {
            return;
        }
        // Read the editor fields and start the selected application
        try {
            // First hide the window containing these controls
            frame.setVisible(false);

            // main runs on the calling thread, which for the button and double-click is the event
            // thread, so this call blocks until main returns.
            startApplication(
                    (String) applicationBox.getSelectedValue(),
                    getArgumentsFromTextArea());
        } catch (Exception exc) {
            // if an invocation target exception which has a target exception set show this one
            // instead of the invocation target exception
            if ((exc.getCause() != null) && exc.getCause() instanceof InvocationTargetException) {
                // Shows the message of the exception thrown inside main rather than the reflection
                // wrapper.
                final Throwable targetException = ((InvocationTargetException) exc.getCause()).getTargetException();
                JOptionPane.showMessageDialog(
                        frame,
                        targetException.getMessage(),
                        "Error starting application",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                        frame,
                        exc.getMessage(),
                        "Error starting application",
                        JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            // The launcher frame is always disposed, whether main returned normally or the error
            // dialog was shown.
            frame.dispose();
        }
    }

    private String[] getArgumentsFromTextArea() {
        // Convert space-separated text into a string array for passing into main
        String[] parameters = new String[] {};

        // Only get from text box if text has been entered
        if (parameterTextArea.getText() != null) {
            // Separator-based splitting treats runs of spaces as one and drops empty tokens, with
            // no quoting; "-a  b" gives {"-a", "b"}, and blank text gives an empty array.
            parameters = StringUtils.split(parameterTextArea.getText(), " ");
        }
        return parameters;
    }

    /**
     * A PrintStream on the original stream that also copies each write(byte[], int, int) and each
     * flush to a second stream.
     */
    private class TeeStream extends PrintStream {
        /**
         * Second destination; here the PrintStream over the in-memory buffer.
         */
        final PrintStream out;

        public TeeStream(PrintStream original, PrintStream copy) {
            super(original);
            this.out = copy;
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            super.write(buf, off, len);
            out.write(buf, off, len);
        }

        @Override
        public void flush() {
            super.flush();
            out.flush();
        }
    }

}
