package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * This dialog prompts the user for username and password.
 */
public abstract class LoginWindow {
    /**
     * The logger.
     */
    static ESLLogger logger = ESLLogger.getLogger(LoginWindow.class);

    /**
     * The main window.
     */
    private JFrame frame;

    /**
     * The input field for the username.
     */
    private JTextField usernameField;

    /**
     * The input field for the password.
     */
    private JPasswordField passwordField;


    /**
     * Builds the frame. With a non-null preset password a login is tried at once and the frame is
     * only shown if verification returns false.
     */
    protected void initFrame(final String presetUsername, final String presetPassword, final String title, final List<? extends Image> icons) {
        frame = new JFrame();
        frame.setIconImages(icons);
        frame.setLayout(new BorderLayout());//Setting BorderLayout of frame
        frame.setTitle(title);
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(final WindowEvent e) {
                // Runs each time the window becomes active, including after a failed attempt shows
                // it again, so typing replaces the old password.
                passwordField.selectAll();
                passwordField.requestFocusInWindow();
            }

            @Override
            public void windowClosing(final WindowEvent e) {
                // Like the Cancel button, this path disposes the frame. The frame's
                // default close operation only hides it.
                frame.dispose();
                cancel();
            }
        });

        JPanel loginFormPanel = new JPanel(new SpringLayout());//Setting SpringLayout variable
        loginFormPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Login")));

        //Adding Fields
        usernameField = new JTextField(presetUsername, 20);//Setting Username field
        // Null becomes an empty field here. Below, null is also what decides whether the frame is
        // shown instead of logging in directly.
        passwordField = new JPasswordField(presetPassword != null ? presetPassword : "", 20);//Setting Password field


        //Adding Labels and Fields
        loginFormPanel.add(new JLabel("Username:", SwingConstants.TRAILING));//Add Username Label
        loginFormPanel.add(usernameField);//Adding Username Input field

        loginFormPanel.add(new JLabel("Password:", SwingConstants.TRAILING));//Add Password Label
        loginFormPanel.add(passwordField);//Adding Password Input field

        //setting springLayout grid
        SpringUtilities.makeCompactGrid(loginFormPanel, 2, 2, 8, 2, 4, 4);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        final JButton loginButton = new JButton("Login");
        //add action listener to the "Login" button
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                onLoginButton();
            }
        });
        buttonPanel.add(loginButton);
        final JButton cancelButton = new JButton("Cancel");
        //add action listener to the "Cancel" button
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                onCancelButton();
            }
        });
        buttonPanel.add(cancelButton);
        frame.add(loginFormPanel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);
        frame.setMinimumSize(new Dimension(325, 140));
        // Pressing Enter in either field triggers Login.
        frame.getRootPane().setDefaultButton(loginButton);//Login button is the default button
        frame.pack();
        frame.setLocationRelativeTo(null);
        if (presetPassword != null) {
            // Automatic attempt with the preset values. If verification throws, failed() is called
            // and the frame is never shown.
            loginAttempt();
        } else {
            frame.setVisible(true);
        }
    }

    public abstract boolean verifyCredentials(final String username, final String password) throws Exception;

    public abstract void login(final String username, final String password) throws Exception;

    public abstract void cancel();

    public abstract void failed(Exception e);

    private void onLoginButton() {
        loginAttempt();
    }

    private void onCancelButton() {
        frame.dispose();
        cancel();
    }

    /**
     * The frame is hidden during verification so it cannot be used twice. It is disposed before
     * login() on success and shown again on a false result. Any exception from either call is
     * logged and passed to failed().
     */
    private void loginAttempt() {
        try {
            String username = usernameField.getText();
            // getPassword returns a char array. It is turned into a String because the abstract
            // methods take Strings.
            String password = new String(passwordField.getPassword());

            this.frame.setVisible(false);
            if (verifyCredentials(username, password)) {
                frame.dispose();
                login(username, password);
            } else {
                this.frame.setVisible(true);
            }
        } catch (Exception exc) {
            logger.logException(exc);
            failed(exc);
        }
    }
}
