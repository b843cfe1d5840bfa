/*
 * Edits a password in a masked field and, during validate, checks it in up to two ways after the
 * base checks. It can compare it against a stored hash given through setPasswordHash, and for
 * equality with another editor given through setAsVerifyFieldFor. Each check runs only when its
 * partner has been set, and each adds its own error message. getValue returns the typed password
 * as plain text.
 */
package at.draverel.esl.gui.editor;

import at.draverel.toolkit.security.Password;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JPasswordField;

/**
 * A TextEditor for editing a password based on a password hash and another password Editor for double entering of the same
 * password.
 */
public class PasswordEditor extends TextEditor<String>  {

    /**
     * The editor whose text this one must match; while null, no match check runs.
     */
    private PasswordEditor verifyEditorFor;
    private Password password;

    public PasswordEditor() {

        // Passes a masked field 20 columns wide in place of the plain text field the other
        // constructors create; getPassword's cast depends on it.
        super(new JPasswordField("", 20));
	}

    public String getPassword() {

        JPasswordField passwordField = (JPasswordField) getEditorComponent();
        return new String(passwordField.getPassword());
    }

    public void setPasswordHash(String passwordHash) {

        password = new Password(passwordHash);
    }

    public void setAsVerifyFieldFor(PasswordEditor passwordEditor) {

        verifyEditorFor = passwordEditor;
    }

	@Override
	public void validate() {

        super.validate();

        if (password != null) {

            validatePassword();
        }

        if (verifyEditorFor != null) {

            validatePasswordVerify();
        }
	}

    private void validatePassword() {

        try {

            // An algorithm or encoding failure while hashing becomes an error message instead of
            // an exception.
            if (!password.verify(getPassword())) {

                addError("Wrong password");
            }
        }
        catch (NoSuchAlgorithmException exc) {

            addError("Password algorithm not supported");

        }
        catch (UnsupportedEncodingException exc) {

            addError("Encoding not supported");
        }
    }

    private void validatePasswordVerify() {

        // Compares plain texts, so a repeat field must be wired to the first one with
        // setAsVerifyFieldFor.
        if (!getPassword().equals(verifyEditorFor.getPassword())) {

            addError("Does not match password");
        }
    }

    @Override
    public String getValue() {

        return getPassword();
    }

}
