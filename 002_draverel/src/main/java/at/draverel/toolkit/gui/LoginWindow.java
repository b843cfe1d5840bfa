/*
 * Abstract login dialog: a subclass calls initFrame to build a username/password frame and
 * supplies verifyCredentials, login, cancel and failed as callbacks. The Login button, which is
 * also the default button for Enter, runs loginAttempt. That method hides the frame while
 * verifyCredentials runs, then either disposes it and calls login, or shows it again on a false
 * result. With a preset password the attempt starts at once, without showing the frame first. The
 * frame and fields stay null until initFrame runs, and the private handlers depend on them.
 */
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

public abstract class LoginWindow {
    static ESLLogger logger = ESLLogger.getLogger(LoginWindow.class);

    private JFrame frame;
    private JTextField usernameField;
    private JPasswordField passwordField;

    protected void initFrame(String presetUsername, String presetPassword, String title, List<? extends Image> icons){
        frame = new JFrame();
        frame.setIconImages(icons);
        frame.setLayout(new BorderLayout());
        frame.setTitle(title);
        frame.setResizable(false);

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent event) {
                // Each time the window is activated the password is selected, so typing replaces
                // it after a rejected attempt.
                passwordField.selectAll();
                passwordField.requestFocusInWindow();
            }

            @Override
            public void windowClosing(WindowEvent event) {
                // Closing through the title bar only calls cancel; JFrame's default close
                // operation hides the frame rather than disposing it.
                cancel();
            }
        });

        JPanel loginFormPanel = new JPanel(new SpringLayout());
        loginFormPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Login")));
        usernameField = new JTextField(presetUsername, 20);
        // A null preset password becomes an empty field, and the same null check below decides
        // whether to log in straight away.
        passwordField = new JPasswordField(presetPassword!=null?presetPassword:"", 20);
        loginFormPanel.add(new JLabel("Username:", SwingConstants.TRAILING));
        loginFormPanel.add(usernameField);
        loginFormPanel.add(new JLabel("Password:", SwingConstants.TRAILING));
        loginFormPanel.add(passwordField);

        SpringUtilities.makeCompactGrid(loginFormPanel, 2, 2, 8, 2, 4, 4);

        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton loginButton = new JButton("Login");
        loginButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onLoginButton();
            }
        });
        buttonPanel.add(loginButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onCancelButton();
            }
        });
        buttonPanel.add(cancelButton);

        frame.setMinimumSize(new Dimension(325, 140));
        frame.add(loginFormPanel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);
        frame.getRootPane().setDefaultButton(loginButton);

        frame.pack();
        frame.setLocationRelativeTo(null);
        if (presetPassword!=null) loginAttempt();
        else frame.setVisible(true);
    }

    public abstract boolean verifyCredentials(String username, String password) throws Exception;

    public abstract void login(String username, String password) throws Exception;

    public abstract void cancel();

    public abstract void failed(Exception exc);

    private void onLoginButton() {
        loginAttempt();
    }

    private void onCancelButton(){
        // Unlike closing the window, the Cancel button disposes the frame before calling cancel.
        frame.dispose();
        cancel();
    }

    private void loginAttempt(){
        try {
            String username = usernameField.getText();
            String password = new String(passwordField.getPassword());

            // The frame stays hidden while verifying; if verifyCredentials or login throws, it
            // remains hidden and failed receives the exception after it is logged.
            frame.setVisible(false);
            if (verifyCredentials(username, password)) {
                frame.dispose();
                login(username, password);
            } else frame.setVisible(true);
        } catch (Exception exc){
            logger.logException(exc);
            failed(exc);
        }
    }
}
