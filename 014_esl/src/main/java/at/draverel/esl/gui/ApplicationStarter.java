/*
 * Launches one of several applications by reflectively invoking its static main(String[]). When
 * command-line arguments are given, the first one names the application (either a map key or the
 * class name of a registered class) and the rest are passed on. A launch failure prints the stack
 * trace and exits with status 1. With no arguments, a frame lists the sorted names, shows an HTML
 * description for the selection and offers a field for arguments split on spaces. Start, a double
 * click or Enter disposes the frame and then launches the selected application.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.MouseEventAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

public class ApplicationStarter {

    /**
     * Maps a display name to the class whose main method gets invoked.
     */
    private final Map<String, Class<?>> applications;
    /**
     * May be null, as the three-argument constructor passes null. In that case the description
     * label never changes.
     */
    private final Map<String, String> applicationDescriptions;

    private JFrame frame;
    private JList applicationBox;
    private JTextField parameterTextArea;
    private JLabel descriptionLabel;

    public ApplicationStarter(String title, Map<String, Class<?>> applications, String[] args) {
        this(title, applications, null, args);
    }

    public ApplicationStarter(String title, Map<String, Class<?>> applications, Map<String, String> applicationDescriptions, String[] args) {

        this.applications = applications;
        this.applicationDescriptions = applicationDescriptions;

        // For args {"Tool", "-a", "x"}, the application is "Tool" and the arguments are {"-a",
        // "x"}. A single argument leads to an empty argument array.
        if (args != null && args.length >= 1) {

            String[] arguments = new String[0];
            String application = args[0];

            if (args.length > 1) {
                arguments = new String[args.length - 1];
                for (int i = 1; i < args.length; i++) {
                    arguments[i - 1] = args[i];
                }
            }

            try {
                startApplication(application, arguments);
            } catch (InitializationException exc) {
                exc.printStackTrace();
                System.exit(1);
            }
        } else {

            // The look and feel is set before any component is created, so the whole frame uses
            // it.
            GUIUtils.setSystemLookAndFeel();
            showFrame(title);
        }
    }

    private void startApplication(String application, String[] arguments) throws InitializationException {

        try {
            Class<?> applicationClass = null;
            // The name is tried first as a map key. Otherwise it is loaded as a class name and
            // accepted only if that class is registered under some key. An unknown class name ends
            // as a wrapped ClassNotFoundException.
            if (applications.containsKey(application)) {
                applicationClass = applications.get(application);
            } else {
                applicationClass = Class.forName(application);
                if (!applications.containsValue(applicationClass)) {
                    throw new InitializationException("No application known with the name %s", application);
                }
            }
            // getMethod finds only a public main taking String[]. It is invoked with a null
            // receiver, as a static method.
            Method mainMethod = applicationClass.getMethod("main", String[].class);
            // The array is wrapped in Object[] so that it reaches main as its single parameter
            // instead of being spread as the varargs list.
            mainMethod.invoke(null, new Object[]{arguments});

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
            // InvocationTargetException carries whatever main itself threw, so failures inside the
            // launched application also become InitializationException.
            throw new InitializationException(exc);
        }
    }

    private void showFrame(String title) {

        this.frame = new ESLFrame(IconUtils.loadApplicationIcons(title));
        this.frame.setTitle(title);
        this.frame.setLayout(new BorderLayout());

        // Sorting fixes the display order alphabetically, whatever order the map iterates in.
        String[] applicationNames = applications.keySet().toArray(new String[applications.size()]);
        Arrays.sort(applicationNames);

        applicationBox = new JList(applicationNames);
        applicationBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        applicationBox.setCellRenderer(new IconListCellRenderer());
        applicationBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        applicationBox.setBorder(new EmptyBorder(10, 10, 10, 10));
        // This aims at about four names per row: 9 applications give ceil(9 / 4.0) = 3 visible
        // rows.
        applicationBox.setVisibleRowCount((int) Math.ceil(applicationNames.length / 4.0f));

        applicationBox.addMouseListener(new MouseEventAdapter() {

            public void onDoubleClick(MouseEvent event) {
                onStartApplicationButton();
            }
        });

        applicationBox.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                onListSelectionChanged();
            }
        });

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Choose application:")));
        topPanel.add(new JScrollPane(applicationBox), BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Description:")));
        // A single space gives the label a text height before anything has been selected.
        this.descriptionLabel = new JLabel(" ");
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        descriptionPanel.add(descriptionLabel);
        centerPanel.add(descriptionPanel);

        JPanel bottomPanel = new JPanel(new BorderLayout());

        parameterTextArea = new JTextField(30);
        parameterTextArea.setFont(new Font("Arial", Font.PLAIN, 12));
        JScrollPane scrollPane = new JScrollPane(parameterTextArea);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), BorderFactory.createTitledBorder("Command line arguments:")));
        bottomPanel.add(scrollPane, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton startButton = new JButton("Start");
        startButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onStartApplicationButton();
            }
        });
        buttonPanel.add(startButton);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

        frame.add(topPanel, BorderLayout.NORTH);
        frame.add(centerPanel, BorderLayout.CENTER);
        frame.add(bottomPanel, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Enter in the frame triggers Start.
        frame.getRootPane().setDefaultButton(startButton);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // Deferred to run after the pending events, so the frame is packed again once the list has
        // been revalidated.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                applicationBox.revalidate();
                frame.pack();
            }
        });
    }

    protected void onListSelectionChanged() {
        updateDescription();
    }

    private void updateDescription() {
        if (applicationDescriptions != null && applicationBox.getSelectedIndex() >= 0) {
            // The name is captured now so that the deferred update uses the selection that raised
            // the event.
            final String applicationName = applicationBox.getSelectedValue().toString();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (applicationDescriptions.containsKey(applicationName)) {
                        descriptionLabel.setText(getDescriptionText(applicationDescriptions.get(applicationName)));
                    } else {
                        // An application without a description clears the label.
                        descriptionLabel.setText("");
                    }
                    // The frame is repacked so its size follows the length of the new description.
                    frame.pack();
                }
            });
        }
    }

    /**
     * Wrapping the text in HTML makes the JLabel render it as HTML. "Reads data" becomes
     * "<html><body><p>Reads data</p></body></html>". Subclasses may override this.
     */
    protected String getDescriptionText(String input) {
        StringBuilder builder = new StringBuilder("<html><body><p>");
        builder.append(input).append("</p></body></html>");
        return builder.toString();
    }

    protected void onStartApplicationButton() {
        // With nothing selected the click does nothing and the frame stays open.
        if (applicationBox.getSelectedValue() == null) {
            return;
        }
        try {
            // The frame is hidden and disposed before main runs. Any failure, including runtime
            // exceptions, is reported in an error dialog.
            frame.setVisible(false);
            frame.dispose();
            startApplication((String) applicationBox.getSelectedValue(), getArgumentsFromTextArea());
        } catch (Exception exc) {
            JOptionPane.showMessageDialog(frame, exc.getMessage(), "Error starting application", JOptionPane.ERROR_MESSAGE);
        }
    }

    private String[] getArgumentsFromTextArea() {

        String[] parameters = new String[0];
        if (parameterTextArea.getText() != null) {
            // Runs of spaces count as a single separator and empty tokens are dropped, so "-a  x"
            // gives {"-a", "x"}. Quotes are not treated specially.
            parameters = StringUtils.split(parameterTextArea.getText(), " ");
        }
        return parameters;
    }
}
