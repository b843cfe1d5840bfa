/*
 * Builds a small, fixed-size login frame and reports the outcome through four abstract callbacks.
 * initFrame must run first, because it creates the frame and both fields that every other method
 * reads. A login attempt hides the frame and asks verifyCredentials. On true, the frame is
 * disposed and login is called; on false, the frame is shown again. Any exception is logged and
 * passed to failed. Cancelling by button or by closing the window calls cancel.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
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

public abstract class LoginWindow
{
    static ESLLogger logger = ESLLogger.getLogger(LoginWindow.class);

    private JFrame frame;

    private JTextField usernameField;
    private JPasswordField passwordField;

    protected void initFrame(String presetUsername, String presetPassword, String frameTitle, List<? extends Image> iconImages)
    {
        frame = new JFrame();
        frame.setIconImages(iconImages);
        frame.setLayout(new BorderLayout());
        frame.setTitle(frameTitle);
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowActivated(WindowEvent e)
            {
                // Each time the window gains focus, the password text is selected, so typing
                // replaces it rather than appending.
                passwordField.selectAll();
                passwordField.requestFocusInWindow();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window calls cancel without disposing the frame. The Cancel button
                // disposes it first.
                cancel();
            }
        });

        JPanel loginFormPanel = new JPanel(new SpringLayout());
        loginFormPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Login")));

        usernameField = new JTextField(presetUsername, 20);
        // A null preset password becomes an empty field. This null check also decides, further
        // down, whether the frame is shown or a login is tried at once.
        passwordField = new JPasswordField(presetPassword != null ? presetPassword : "", 20);

        loginFormPanel.add(new JLabel("Username:", SwingConstants.TRAILING));
        loginFormPanel.add(usernameField);
        loginFormPanel.add(new JLabel("Password:", SwingConstants.TRAILING));
        loginFormPanel.add(passwordField);

        SpringUtilities.makeCompactGrid(loginFormPanel, 2, 2, 8, 2, 4, 4);


        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton loginButton = new JButton("Login");
        loginButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onLoginButton();
            }
        });

        buttonPanel.add(loginButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onCancelButton();
            }
        });

        buttonPanel.add(cancelButton);

        frame.add(loginFormPanel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter anywhere in the frame triggers the Login button.
        frame.getRootPane().setDefaultButton(loginButton);
        frame.pack();
        frame.setLocationRelativeTo(null);
        // With a preset password, the frame is never shown first. The credentials are tried
        // directly, and the frame only appears if verification returns false.
        if (presetPassword != null)
        {
            loginAttempt();
        }
        else
        {
            frame.setVisible(true);
        }
    }

    public abstract boolean verifyCredentials(String username, String password) throws Exception;

    public abstract void login(String username, String password) throws Exception;

    public abstract void cancel();

    public abstract void failed(Exception e);

    private void onLoginButton()
    {
        loginAttempt();
    }

    private void onCancelButton()
    {
        frame.dispose();
        cancel();
    }

    private void loginAttempt()
    {
        try
        {
            String username = usernameField.getText();
            // The password is read from getPassword's char array into a String, which is what the
            // abstract callbacks receive.
            String password = new String(passwordField.getPassword());

            // The frame is hidden before verification. If verifyCredentials or login throws, it
            // stays hidden and only failed is told.
            frame.setVisible(false);

            if (verifyCredentials(username, password))
            {
                // The frame is disposed before login runs, so it is gone whatever login goes on to
                // do.
                frame.dispose();
                login(username, password);
            }
            else
            {
                frame.setVisible(true);
            }
        }
        catch (Exception exc)
        {
            logger.logException(exc);
            failed(exc);
        }
    }
}
