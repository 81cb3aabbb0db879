/*
 * Holds the result of one payment as a flat record and moves it between Android components.
 * populate fills it from a JSON reply: the top-level "message" goes into message1 and every other
 * value comes from the nested "transaction" object. The status value then decides isSuccess,
 * isFailed and isCancelled. The record travels as a Parcelable, and a Parcel carries no field
 * names. So the Parcel constructor and writeToParcel must handle the same fields in the same order
 * with the same types; any change to one must be matched in the other.
 */
package com.norretra.monetbil.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.norretra.monetbil.android.utils.Debugger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and every setter returns this, so callers can read fields directly or chain
 * setters as populate does.
 */
public class PaymentResponse implements Parcelable {
    /**
     * A constant string equal to this class's fully qualified name.
     */
    public static final String PACKAGE = "com.norretra.monetbil.android.PaymentResponse";

    /**
     * Filled from the "transaction_UUID" key. It is the first value written to and read from a
     * Parcel.
     */
    public String transaction_UUID;

    /**
     * Only a status of exactly 1 counts as success. Any status other than 1, 0 or -1 (for example
     * 2) makes all three predicates return false.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    /**
     * True for status 0. A freshly constructed object has status 0, so it reports failed before
     * populate runs. A reply with no status also yields 0.
     */
    public boolean isFailed() {
        return status == 0;
    }

    /**
     * True only for status -1.
     */
    public boolean isCancelled() {
        return status == -1;
    }

    /**
     * Leaves every String field null, every int 0 and every boolean false, until populate or the
     * setters fill them.
     */
    public PaymentResponse() {}

    public String getTransaction_UUID() {
        return transaction_UUID;
    }

    /**
     * Each setter stores its argument unchanged and returns this. This lets populate set every
     * field in one chained expression.
     */
    public PaymentResponse setTransaction_UUID(String transaction_UUID) {
        this.transaction_UUID = transaction_UUID;
        return this;
    }

    public String getCreated_date() {
        return created_date;
    }

    public PaymentResponse setCreated_date(String created_date) {
        this.created_date = created_date;
        return this;
    }

    public String getStart_time() {
        return start_time;
    }

    public PaymentResponse setStart_time(String start_time) {
        this.start_time = start_time;
        return this;
    }

    public String getEnd_time() {
        return end_time;
    }

    public PaymentResponse setEnd_time(String end_time) {
        this.end_time = end_time;
        return this;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public PaymentResponse setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public String getMobile_operator_name_short() {
        return mobile_operator_name_short;
    }

    public PaymentResponse setMobile_operator_name_short(String mobile_operator_name_short) {
        this.mobile_operator_name_short = mobile_operator_name_short;
        return this;
    }

    public String getMobile_operator_name() {
        return mobile_operator_name;
    }

    public PaymentResponse setMobile_operator_name(String mobile_operator_name) {
        this.mobile_operator_name = mobile_operator_name;
        return this;
    }

    public String getMobile_network_code() {
        return mobile_network_code;
    }

    public PaymentResponse setMobile_network_code(String mobile_network_code) {
        this.mobile_network_code = mobile_network_code;
        return this;
    }

    public String getMobile_operator_code() {
        return mobile_operator_code;
    }

    public PaymentResponse setMobile_operator_code(String mobile_operator_code) {
        this.mobile_operator_code = mobile_operator_code;
        return this;
    }

    public String getMobile_country_code() {
        return mobile_country_code;
    }

    public PaymentResponse setMobile_country_code(String mobile_country_code) {
        this.mobile_country_code = mobile_country_code;
        return this;
    }

    public String getCountry_name() {
        return country_name;
    }

    public PaymentResponse setCountry_name(String country_name) {
        this.country_name = country_name;
        return this;
    }

    public String getCountry_code() {
        return country_code;
    }

    public PaymentResponse setCountry_code(String country_code) {
        this.country_code = country_code;
        return this;
    }

    public String getCountry_iso() {
        return country_iso;
    }

    public PaymentResponse setCountry_iso(String country_iso) {
        this.country_iso = country_iso;
        return this;
    }

    public String getUser() {
        return user;
    }

    public PaymentResponse setUser(String user) {
        this.user = user;
        return this;
    }

    /**
     * An int, so populate keeps only the whole part of a decimal amount.
     */
    public int getAmount() {
        return amount;
    }

    public PaymentResponse setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public int getFee() {
        return fee;
    }

    public PaymentResponse setFee(int fee) {
        this.fee = fee;
        return this;
    }

    public int getRevenue() {
        return revenue;
    }

    public PaymentResponse setRevenue(int revenue) {
        this.revenue = revenue;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public PaymentResponse setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setting status directly changes what isSuccess, isFailed and isCancelled report. No check
     * limits the value to 1, 0 or -1.
     */
    public PaymentResponse setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PaymentResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getHttp_user_agent() {
        return http_user_agent;
    }

    public PaymentResponse setHttp_user_agent(String http_user_agent) {
        this.http_user_agent = http_user_agent;
        return this;
    }

    public String getDevice() {
        return device;
    }

    public PaymentResponse setDevice(String device) {
        this.device = device;
        return this;
    }

    public String getDevice_constructor() {
        return device_constructor;
    }

    public PaymentResponse setDevice_constructor(String device_constructor) {
        this.device_constructor = device_constructor;
        return this;
    }

    public String getDevice_model() {
        return device_model;
    }

    public PaymentResponse setDevice_model(String device_model) {
        this.device_model = device_model;
        return this;
    }

    public String getOs() {
        return os;
    }

    public PaymentResponse setOs(String os) {
        this.os = os;
        return this;
    }

    public String getOs_version() {
        return os_version;
    }

    public PaymentResponse setOs_version(String os_version) {
        this.os_version = os_version;
        return this;
    }

    public String getBrowser() {
        return browser;
    }

    public PaymentResponse setBrowser(String browser) {
        this.browser = browser;
        return this;
    }

    public String getBrowser_version() {
        return browser_version;
    }

    public PaymentResponse setBrowser_version(String browser_version) {
        this.browser_version = browser_version;
        return this;
    }

    public String getIp_address() {
        return ip_address;
    }

    public PaymentResponse setIp_address(String ip_address) {
        this.ip_address = ip_address;
        return this;
    }

    public String getIsp() {
        return isp;
    }

    public PaymentResponse setIsp(String isp) {
        this.isp = isp;
        return this;
    }

    public String getIsp_org() {
        return isp_org;
    }

    public PaymentResponse setIsp_org(String isp_org) {
        this.isp_org = isp_org;
        return this;
    }

    public String getRegion_code() {
        return region_code;
    }

    public PaymentResponse setRegion_code(String region_code) {
        this.region_code = region_code;
        return this;
    }

    public String getRegion_name() {
        return region_name;
    }

    public PaymentResponse setRegion_name(String region_name) {
        this.region_name = region_name;
        return this;
    }

    public String getLocalisation_string() {
        return localisation_string;
    }

    public PaymentResponse setLocalisation_string(String localisation_string) {
        this.localisation_string = localisation_string;
        return this;
    }

    public String getQuery_string() {
        return query_string;
    }

    public PaymentResponse setQuery_string(String query_string) {
        this.query_string = query_string;
        return this;
    }

    /**
     * True only when populate found the string form "1" under "notify", or when setNotify(true)
     * was called.
     */
    public boolean isNotify() {
        return notify;
    }

    public PaymentResponse setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public String getItem_ref() {
        return item_ref;
    }

    public PaymentResponse setItem_ref(String item_ref) {
        this.item_ref = item_ref;
        return this;
    }

    public String getPayment_ref() {
        return payment_ref;
    }

    public PaymentResponse setPayment_ref(String payment_ref) {
        this.payment_ref = payment_ref;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public PaymentResponse setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public PaymentResponse setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public PaymentResponse setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getOperator_transaction_id() {
        return operator_transaction_id;
    }

    public PaymentResponse setOperator_transaction_id(String operator_transaction_id) {
        this.operator_transaction_id = operator_transaction_id;
        return this;
    }

    public String getReturn_url() {
        return return_url;
    }

    public PaymentResponse setReturn_url(String return_url) {
        this.return_url = return_url;
        return this;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public PaymentResponse setNotify_url(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }

    public String getNotify_method() {
        return notify_method;
    }

    public PaymentResponse setNotify_method(String notify_method) {
        this.notify_method = notify_method;
        return this;
    }

    /**
     * Follows the same "1" rule as notify when filled by populate.
     */
    public boolean isReceipt_sent() {
        return receipt_sent;
    }

    public PaymentResponse setReceipt_sent(boolean receipt_sent) {
        this.receipt_sent = receipt_sent;
        return this;
    }

    public boolean isApi_call() {
        return api_call;
    }

    public PaymentResponse setApi_call(boolean api_call) {
        this.api_call = api_call;
        return this;
    }

    public boolean isTestmode() {
        return testmode;
    }

    public PaymentResponse setTestmode(boolean testmode) {
        this.testmode = testmode;
        return this;
    }

    /**
     * message1 holds the top-level "message" of the reply. getMessage holds the "message" inside
     * the "transaction" object, so the two can differ.
     */
    public String getMessage1() {
        return message1;
    }

    public PaymentResponse setMessage1(String message1) {
        this.message1 = message1;
        return this;
    }

    /**
     * The declaration order here does not matter for parceling. Only the order of reads and writes
     * in the Parcelable section does.
     */
    public String created_date;
    public String start_time;
    public String end_time;
    public String msisdn;
    public String mobile_operator_name_short;
    public String mobile_operator_name;
    public String mobile_network_code;
    public String mobile_operator_code;
    public String mobile_country_code;
    public String country_name;
    public String country_code;
    public String country_iso;
    public String user;
    public int amount;
    public int fee;
    public int revenue;
    public String currency;
    /**
     * Read by the three outcome predicates: 1 means success, 0 failed, -1 cancelled.
     */
    public int status;
    public String message;
    public String http_user_agent;
    public String device;
    public String device_constructor;
    public String device_model;
    public String os;
    public String os_version;
    public String browser;
    public String browser_version;
    public String ip_address;
    public String isp;
    public String isp_org;
    public String region_code;
    public String region_name;
    public String localisation_string;
    public String query_string;
    /**
     * These four booleans come from the string "1" in JSON. In a Parcel they are stored as the
     * ints 1 or 0.
     */
    public boolean notify;
    public String item_ref;
    public String payment_ref;
    public String first_name;
    public String last_name;
    public String email;
    public String operator_transaction_id;
    public String return_url;
    public String notify_url;
    public String notify_method;
    public boolean receipt_sent;
    public boolean api_call;
    public boolean testmode;
    /**
     * The only value populate takes from the top level of the response rather than from
     * "transaction".
     */
    public String message1;

    /**
     * Overwrites this object's fields from the response and returns this. A null response throws
     * NullPointerException, which the JSONException handler does not catch.
     */
    public PaymentResponse populate(JSONObject response) {
        try {
            // Set before the "transaction" lookup, so message1 is kept even if that lookup fails.
            // optString gives an empty string, not null, when the key is absent.
            this.setMessage1(response.optString("message"));
            // getJSONObject throws JSONException when "transaction" is missing or is not an
            // object. It is the only call in this block that can throw JSONException. When it
            // throws, no transaction field is changed.
            JSONObject transaction = response.getJSONObject("transaction");
            // Because optString returns "" for a missing key, every String field set here ends up
            // non-null. This differs from a freshly constructed object, where they are null.
            String transaction_UUID = transaction.optString("transaction_UUID");
            String created_date = transaction.optString("created_date");
            String start_time = transaction.optString("start_time");
            String end_time = transaction.optString("end_time");
            String msisdn = transaction.optString("msisdn");
            String mobile_operator_name_short = transaction.optString("mobile_operator_name_short");
            String mobile_operator_name = transaction.optString("mobile_operator_name");
            String mobile_network_code = transaction.optString("mobile_network_code");
            String mobile_operator_code = transaction.optString("mobile_operator_code");
            String mobile_country_code = transaction.optString("mobile_country_code");
            String country_name = transaction.optString("country_name");
            String country_code = transaction.optString("country_code");
            String country_iso = transaction.optString("country_iso");
            String user = transaction.optString("user");
            // optInt reads "1500" or 1500 as 1500 and drops a decimal part ("12.5" gives 12); a
            // missing, null or non-numeric value gives 0. The same applies to fee, revenue and
            // status.
            int amount = transaction.optInt("amount");
            int fee = transaction.optInt("fee");
            int revenue = transaction.optInt("revenue");
            String currency = transaction.optString("currency");
            // This decides isSuccess, isFailed and isCancelled. A missing status gives 0, failed.
            int status = transaction.optInt("status");
            String message = transaction.optString("message");
            String http_user_agent = transaction.optString("http_user_agent");
            String device = transaction.optString("device");
            String device_constructor = transaction.optString("device_constructor");
            String device_model = transaction.optString("device_model");
            String os = transaction.optString("os");
            String os_version = transaction.optString("os_version");
            String browser = transaction.optString("browser");
            String browser_version = transaction.optString("browser_version");
            String ip_address = transaction.optString("ip_address");
            String isp = transaction.optString("isp");
            String isp_org = transaction.optString("isp_org");
            String region_code = transaction.optString("region_code");
            String region_name = transaction.optString("region_name");
            String localisation_string = transaction.optString("localisation_string");
            String query_string = transaction.optString("query_string");
            // Compares the value's string form with "1". A JSON number 1 or the string "1" gives
            // true. The boolean true (read as "true"), "0", "01" or a missing key give false.
            boolean notify = transaction.optString("notify").equals("1");
            String item_ref = transaction.optString("item_ref");
            String payment_ref = transaction.optString("payment_ref");
            String first_name = transaction.optString("first_name");
            String last_name = transaction.optString("last_name");
            String email = transaction.optString("email");
            String operator_transaction_id = transaction.optString("operator_transaction_id");
            String return_url = transaction.optString("return_url");
            String notify_url = transaction.optString("notify_url");
            String notify_method = transaction.optString("notify_method");
            // Same "1" comparison as notify. For example "receipt_sent": true becomes false here.
            boolean receipt_sent = transaction.optString("receipt_sent").equals("1");
            // Same "1" comparison as notify.
            boolean api_call = transaction.optString("api_call").equals("1");
            // Same "1" comparison as notify.
            boolean testmode = transaction.optString("testmode").equals("1");

            // Every value is read into a local before any setter runs.
            this.setTransaction_UUID(transaction_UUID)
                    .setCreated_date(created_date)
                    .setStart_time(start_time)
                    .setEnd_time(end_time)
                    .setMsisdn(msisdn)
                    .setMobile_operator_name_short(mobile_operator_name_short)
                    .setMobile_operator_name(mobile_operator_name)
                    .setMobile_network_code(mobile_network_code)
                    .setMobile_operator_code(mobile_operator_code)
                    .setMobile_country_code(mobile_country_code)
                    .setCountry_name(country_name)
                    .setCountry_code(country_code)
                    .setCountry_iso(country_iso)
                    .setUser(user)
                    .setAmount(amount)
                    .setFee(fee)
                    .setRevenue(revenue)
                    .setCurrency(currency)
                    .setStatus(status)
                    .setMessage(message)
                    .setHttp_user_agent(http_user_agent)
                    .setDevice(device)
                    .setDevice_constructor(device_constructor)
                    .setDevice_model(device_model)
                    .setOs(os)
                    .setOs_version(os_version)
                    .setBrowser(browser)
                    .setBrowser_version(browser_version)
                    .setIp_address(ip_address)
                    .setIsp(isp)
                    .setIsp_org(isp_org)
                    .setRegion_code(region_code)
                    .setRegion_name(region_name)
                    .setLocalisation_string(localisation_string)
                    .setQuery_string(query_string)
                    .setNotify(notify)
                    .setItem_ref(item_ref)
                    .setPayment_ref(payment_ref)
                    .setFirst_name(first_name)
                    .setLast_name(last_name)
                    .setEmail(email)
                    .setOperator_transaction_id(operator_transaction_id)
                    .setReturn_url(return_url)
                    .setNotify_url(notify_url)
                    .setNotify_method(notify_method)
                    .setReceipt_sent(receipt_sent)
                    .setApi_call(api_call)
                    .setTestmode(testmode);
        } catch (JSONException e) {
            // The exception is passed to Debugger and not rethrown. The caller still receives this
            // object with only message1 changed.
            Debugger.printStackTrace(e);
        }
        // Returns this on both the success path and the failure path, so the return value cannot
        // signal failure. On a new object whose reply lacked "transaction", transaction_UUID stays
        // null and status stays 0, which reads as failed.
        return this;
    }

    //region Parcelable Implementation
    protected PaymentResponse(Parcel in) {
        // Reads values in exactly the order writeToParcel wrote them. Each read takes the next
        // value in sequence, so one missing or extra read shifts every later field. For example,
        // amount would receive the value written for the next int.
        this.transaction_UUID = in.readString();
        this.created_date = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.msisdn = in.readString();
        this.mobile_operator_name_short = in.readString();
        this.mobile_operator_name = in.readString();
        this.mobile_network_code = in.readString();
        this.mobile_operator_code = in.readString();
        this.mobile_country_code = in.readString();
        this.country_name = in.readString();
        this.country_code = in.readString();
        this.country_iso = in.readString();
        this.user = in.readString();
        // amount, fee and revenue are three consecutive ints. Swapping any two here without
        // swapping them in writeToParcel would silently exchange their values.
        this.amount = in.readInt();
        this.fee = in.readInt();
        this.revenue = in.readInt();
        this.currency = in.readString();
        // status is restored as written, so the outcome predicates give the same answer on the
        // receiving side.
        this.status = in.readInt();
        this.message = in.readString();
        this.http_user_agent = in.readString();
        this.device = in.readString();
        this.device_constructor = in.readString();
        this.device_model = in.readString();
        this.os = in.readString();
        this.os_version = in.readString();
        this.browser = in.readString();
        this.browser_version = in.readString();
        this.ip_address = in.readString();
        this.isp = in.readString();
        this.isp_org = in.readString();
        this.region_code = in.readString();
        this.region_name = in.readString();
        this.localisation_string = in.readString();
        this.query_string = in.readString();
        // Decodes the int written by writeToParcel: 1 gives true, and any other value gives false.
        this.notify = in.readInt() == 1;
        this.item_ref = in.readString();
        this.payment_ref = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.email = in.readString();
        this.operator_transaction_id = in.readString();
        this.return_url = in.readString();
        this.notify_url = in.readString();
        this.notify_method = in.readString();
        // receipt_sent, api_call and testmode are read in the same order as they were written at
        // the end of writeToParcel.
        this.receipt_sent = in.readInt() == 1;
        this.api_call = in.readInt() == 1;
        this.testmode = in.readInt() == 1;
        // Read last because it is written last.
        this.message1 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used. Strings are written in field order, and
        // Parcel.writeString accepts null, which readString returns as null.
        dest.writeString(this.transaction_UUID);
        dest.writeString(this.created_date);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.msisdn);
        dest.writeString(this.mobile_operator_name_short);
        dest.writeString(this.mobile_operator_name);
        dest.writeString(this.mobile_network_code);
        dest.writeString(this.mobile_operator_code);
        dest.writeString(this.mobile_country_code);
        dest.writeString(this.country_name);
        dest.writeString(this.country_code);
        dest.writeString(this.country_iso);
        dest.writeString(this.user);
        // Ints are written with writeInt so that the constructor's readInt calls line up with
        // them.
        dest.writeInt(this.amount);
        dest.writeInt(this.fee);
        dest.writeInt(this.revenue);
        dest.writeString(this.currency);
        // Written between currency and message. The constructor reads it at the same position.
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeString(this.http_user_agent);
        dest.writeString(this.device);
        dest.writeString(this.device_constructor);
        dest.writeString(this.device_model);
        dest.writeString(this.os);
        dest.writeString(this.os_version);
        dest.writeString(this.browser);
        dest.writeString(this.browser_version);
        dest.writeString(this.ip_address);
        dest.writeString(this.isp);
        dest.writeString(this.isp_org);
        dest.writeString(this.region_code);
        dest.writeString(this.region_name);
        dest.writeString(this.localisation_string);
        dest.writeString(this.query_string);
        // Booleans are encoded as 1 or 0. The constructor turns them back with == 1, so true and
        // false round-trip unchanged.
        dest.writeInt(this.notify ? 1 : 0);
        dest.writeString(this.item_ref);
        dest.writeString(this.payment_ref);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.email);
        dest.writeString(this.operator_transaction_id);
        dest.writeString(this.return_url);
        dest.writeString(this.notify_url);
        dest.writeString(this.notify_method);
        // These three booleans are written back to back, in the same order the constructor reads
        // them.
        dest.writeInt(this.receipt_sent ? 1 : 0);
        dest.writeInt(this.api_call ? 1 : 0);
        dest.writeInt(this.testmode ? 1 : 0);
        // message1 is written last. A field added to the end here must also be read last in the
        // constructor.
        dest.writeString(this.message1);

    }

    /**
     * Returns 0 because none of the fields are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism finds this public static field by its name, CREATOR, and uses it to
     * rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which restores the fields in written order.
            return new PaymentResponse(source);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new PaymentResponse[size];
        }
    };
    //endregion
}
