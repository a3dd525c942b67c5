/*
 * Holds the login form's values between screen updates: the chosen country with its dial prefix,
 * phone number, password, email, and whether email or phone is in use. Only setCurCountry sets the
 * prefix, and the login type picks the label of the switch button.
 */
package com.renmeza.earphonesetup.ui.user;

import com.renmeza.earphonesetup.R;
import com.sahooz.library.Country;

/**
 * Form state for login. The string getters return "" rather than null, so callers need no null
 * checks.
 */
public class LoginViewData {
    private Country curCountry;
    private String  countryNum;
    private String  phoneNumber;
    private String  password;
    private String  emailAddress;
    private boolean isLoginWithEmail;

    public Country getCurCountry() {
        return curCountry;
    }

    public void setCurCountry(Country curCountry) {
        this.curCountry = curCountry;
        // Derives the prefix shown before the number: code 86 gives "+86 " with a trailing space.
        // A null country throws here.
        countryNum = "+" + this.curCountry.code + " ";
    }

    public String getCountryNum() {
        return countryNum == null ? "" : countryNum;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailAddress() {
        return emailAddress == null ? "" : emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isLoginWithEmail() {
        return isLoginWithEmail;
    }

    /**
     * Labels the button with the other login type: while email is in use it offers phone,
     * otherwise email.
     */
    public int getChangeLoginTypeString() {
        if(isLoginWithEmail) {
            return R.string.use_phone;
        }else {
            return R.string.use_email;
        }
    }

    public void setLoginWithEmail(boolean loginWithEmail) {
        isLoginWithEmail = loginWithEmail;
    }
}
