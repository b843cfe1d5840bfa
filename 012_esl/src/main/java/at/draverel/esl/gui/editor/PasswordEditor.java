/*
 * Password field editor whose value is a salted hash, not the typed text. validate() can check the
 * typed text against a stored hash given to setPasswordHash(). It can also check it against
 * another editor's text after setAsVerifyFieldFor(), and runs both checks when both are set.
 * getValue() and getSaltedHash() build a new Password from the current text on each call.
 */
package at.draverel.esl.gui.editor;

import at.draverel.toolkit.security.Password;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JPasswordField;

public class PasswordEditor extends TextEditor<String> {

    /**
     * Editor whose typed text this one must equal; null turns the match check off.
     */
    private PasswordEditor verifyEditorFor;
    /**
     * Stored hash to check the input against; null turns this check off.
     */
    private Password password;

    public PasswordEditor() {
        super(new JPasswordField("", 20));
    }

    public String getPassword() {
        JPasswordField passwordField = (JPasswordField) getEditorComponent();
        // JPasswordField hands out its text only as a char array.
        return new String(passwordField.getPassword());
    }

    public String getSaltedHash() {
        try {
            Password password = Password.createFromPlainPassword(getPassword());
            return password.getSaltedHash();
        } catch (NoSuchAlgorithmException exc) {
            // Checked hashing errors are rethrown unchecked, so getValue() keeps its signature.
            throw new RuntimeException(exc);
        } catch (UnsupportedEncodingException exc) {
            throw new RuntimeException(exc);
        }
    }

    public void setPasswordHash(String passwordHash) {
        this.password = new Password(passwordHash);
    }

    public void setAsVerifyFieldFor(PasswordEditor passwordEditor) {
        this.verifyEditorFor = passwordEditor;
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
            if (!password.verify(getPassword())) {
                addError("Wrong password");
            }
        } catch (NoSuchAlgorithmException exc) {
            addError("Password algorithm not supported");
        } catch (UnsupportedEncodingException exc) {
            addError("Encoding not supported");
        }
    }

    private void validatePasswordVerify() {
        // Plain-text comparison; the other editor's own errors play no part here.
        if (!getPassword().equals(verifyEditorFor.getPassword())) {
            addError("Does not match password");
        }
    }

    @Override
    public String getValue() {
        return getSaltedHash();
    }

}
