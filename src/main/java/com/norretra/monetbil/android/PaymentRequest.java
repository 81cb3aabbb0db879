/*
 * Holds a caller's payment parameters and carries them to MonetbilActivity as a Parcelable extra
 * under PACKAGE. Most setters return this so calls chain, and startPayment then launches the
 * activity, whose onStartPayment posts the fields to the widget endpoint. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and types, with each boolean
 * packed as one byte.
 */
package com.norretra.monetbil.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;

import com.norretra.monetbil.android.utils.Debugger;

public class PaymentRequest implements Parcelable {

    /**
     * Every field crosses the parcel, but onStartPayment posts only some of them. service_secret,
     * phone_lock, debug_mode and show_toast are not sent, and service_key goes into the URL
     * instead.
     */
    public String service_key;
    public String service_secret;
    public int amount;
    public String item_ref;
    public String currency;
    public String payment_ref;
    public String country;
    public String phonenumber;
    /**
     * Defaults apply only to the String constructor, because the Parcel constructor overwrites all
     * three.
     */
    public boolean phone_lock = false;
    public String locale;
    public String user;
    public String first_name;
    public String last_name;
    public String email;
    public String return_url;
    public String notify_url;
    public String logo;
    /**
     * A fully qualified class name rather than an instance, so it can cross the parcel.
     * MonetbilActivity and CheckPaymentService are given this name.
     */
    public String payment_listener;
    public boolean debug_mode  = false;
    public boolean show_toast = true;

    /**
     * Extra key under which startPayment stores this object and MonetbilActivity.onCreate reads it
     * back.
     */
    public static final String PACKAGE = "com.norretra.monetbil.android.PaymentRequest";

    /**
    * Constructor
    **/
    public PaymentRequest(String service_key){
        this.service_key = service_key;
    }

    /**
     * Reads in the exact order writeToParcel writes, and any nonzero byte becomes true.
     */
    public PaymentRequest(Parcel parcel){
        service_key = parcel.readString();
        service_secret = parcel.readString();
        amount = parcel.readInt();
        item_ref = parcel.readString();
        currency = parcel.readString();
        payment_ref = parcel.readString();
        country = parcel.readString();
        phonenumber = parcel.readString();
        phone_lock = parcel.readByte() != 0;
        locale = parcel.readString();
        user = parcel.readString();
        first_name = parcel.readString();
        last_name = parcel.readString();
        email = parcel.readString();
        return_url = parcel.readString();
        notify_url = parcel.readString();
        logo = parcel.readString();
        payment_listener = parcel.readString();
        debug_mode = parcel.readByte() != 0;
        show_toast = parcel.readByte() != 0;
    }

    /**
    * Getters and Setters
    **/
    public String getService_key() {
        return service_key;
    }

    /**
     * Returning this lets calls chain, as in new
     * PaymentRequest(key).setAmount(500).setCurrency(c). setService_secret, setPayment_listener
     * and setDebug_mode return void, so they end a chain.
     */
    public PaymentRequest setService_key(String service_key) {
        this.service_key = service_key;
        return this;
    }

    public String getService_secret() {
        return service_secret;
    }

    public void setService_secret(String service_secret) {
        this.service_secret = service_secret;
    }

    public int getAmount() {
        return amount;
    }

    public PaymentRequest setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public String getItem_ref() {
        return item_ref;
    }

    public PaymentRequest setItem_ref(String item_ref) {
        this.item_ref = item_ref;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public PaymentRequest setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getPayment_ref() {
        return payment_ref;
    }

    public PaymentRequest setPayment_ref(String payment_ref) {
        this.payment_ref = payment_ref;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public PaymentRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public PaymentRequest setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        return this;
    }

    public boolean isPhone_lock() {
        return phone_lock;
    }

    public PaymentRequest setPhone_lock(boolean phone_lock) {
        this.phone_lock = phone_lock;
        return this;
    }

    public String getLocale() {
        return locale;
    }

    public PaymentRequest setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public String getUser() {
        return user;
    }

    public PaymentRequest setUser(String user) {
        this.user = user;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public PaymentRequest setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public PaymentRequest setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public PaymentRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getReturn_url() {
        return return_url;
    }

    public PaymentRequest setReturn_url(String return_url) {
        this.return_url = return_url;
        return this;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public PaymentRequest setNotify_url(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }

    public String getLogo() {
        return logo;
    }

    public PaymentRequest setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public String getPayment_listener() {
        return payment_listener;
    }

    /**
     * The class must extend PaymentListener and declare a constructor taking a Context, because
     * MonetbilActivity creates and casts it by reflection. A null cls throws here.
     */
    public void setPayment_listener(Class cls) {
        this.payment_listener = cls.getName();
    }

    public boolean isDebug_mode() {
        return debug_mode;
    }

    public void setDebug_mode(boolean debug_mode) {
        // Also sets the Debugger mode at once, not only the stored flag. MonetbilActivity turns it
        // on again in onCreate.
        Debugger.setDebugModeEnabled(debug_mode);
        this.debug_mode = debug_mode;
    }

    public boolean isShow_toast() {
        return show_toast;
    }

    /**
     * Named differently from the other setters, but it likewise returns this.
     */
    public PaymentRequest showToastMessage(boolean show_toast) {
        this.show_toast = show_toast;
        return this;
    }

    /**
     * Puts this object in the intent under PACKAGE and starts MonetbilActivity with an empty
     * options bundle. A launch failure is logged, not thrown.
     */
    public void startPayment(Activity activity) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, MonetbilActivity.class);
            intent.putExtra(PACKAGE, this);
            ActivityCompat.startActivity(activity, intent, bundle);
        } catch (Exception e) {
            Debugger.printStackTrace(e);
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field, so a new field goes at the same
        // position in both.
        dest.writeString(service_key);
        dest.writeString(service_secret);
        dest.writeInt(amount);
        dest.writeString(item_ref);
        dest.writeString(currency);
        dest.writeString(payment_ref);
        dest.writeString(country);
        dest.writeString(phonenumber);
        dest.writeByte((byte) (phone_lock ? 1 : 0));
        dest.writeString(locale);
        dest.writeString(user);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(email);
        dest.writeString(return_url);
        dest.writeString(notify_url);
        dest.writeString(logo);
        dest.writeString(payment_listener);
        dest.writeByte((byte) (debug_mode ? 1 : 0));
        dest.writeByte((byte) (show_toast ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild the object when MonetbilActivity reads the extra.
     */
    public static final Parcelable.Creator<PaymentRequest> CREATOR = new Parcelable.Creator<PaymentRequest>() {

        @Override
        public PaymentRequest createFromParcel(Parcel source) {
            return new PaymentRequest(source);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}
