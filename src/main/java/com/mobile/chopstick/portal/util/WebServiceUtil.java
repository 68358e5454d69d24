/*
 * Each public static method here sends one SOAP 1.1 request, named after a server operation,
 * through a transport obtained from HttpUtil, and turns the reply into a string, a model object or
 * a list of adapter items. Write-style calls read the reply's "return" property and hand that raw
 * string back, falling back to "8" when anything throws. Most read-style calls first check a
 * "flag" property: "0" parses the payload, "9" clears the saved login state through
 * SharedPreference, and "8" or any exception gives null. Any other flag leaves the empty object or
 * list created before the call, so callers can tell "nothing" (empty) from "failed" (null). Some
 * readers also write into SharedPreference as a side effect, so the order of calls affects what
 * the local cache holds.
 */
package com.mobile.chopstick.portal.util;

import android.content.Context;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.CommentItem;
import com.mobile.chopstick.portal.adapter.EndorseItem;
import com.mobile.chopstick.portal.adapter.Footsie;
import com.mobile.chopstick.portal.adapter.NewUserItem;
import com.mobile.chopstick.portal.adapter.NewsItem;
import com.mobile.chopstick.portal.adapter.PrivateMailItem;
import com.mobile.chopstick.portal.adapter.RankEndorseItem;
import com.mobile.chopstick.portal.adapter.RankItem;
import com.mobile.chopstick.portal.adapter.RankResourceItem;
import com.mobile.chopstick.portal.adapter.SearchChopstickItem;
import com.mobile.chopstick.portal.adapter.SimpleProfileItem;
import com.mobile.chopstick.portal.data.BackupInfo;
import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.data.SimpleEndorse;
import com.mobile.chopstick.portal.data.SimpleEndorseInfo;
import com.mobile.chopstick.portal.data.SyncMetaDataInfo;
import com.mobile.chopstick.portal.database.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {
    /**
     * Integer result codes 1 to 5 for callers to use; none of the methods in this class return
     * them, since every method hands back a server string, a model object or a list instead.
     */
    public static final int NET_ERROR = 1;
    public static final int USER_ERROR = 2;
    public static final int OPPERATION_SUCCESS = 3;
    public static final int RESOURCE_ERROR = 4;
    public static final int OPERATION_FORBIDDEN = 5;

    /**
     * Fetches one page of ranked endorsement entries and sends only the page, with no credentials.
     * The result is the parsed list on flag "0" and null on flag "8" or any exception. Because
     * there is no "9" branch here, any other flag gives an empty list and leaves the saved login
     * state alone.
     */
    public static List<RankEndorseItem> rankEndorse(Context context, String _page) {
        // The namespace is read from the string resource named namespace, so the Context is needed
        // before any network work starts; the operation name is the literal second argument.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "rankEndorse");
        request.addProperty("page", _page);

        // The envelope uses SOAP 1.1 and the request becomes its outgoing body. Every property was
        // added as a Java String, so a page number such as 2 is sent as the text "2".
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // A fresh transport is obtained from HttpUtil for every call, and this class keeps no
        // connection state between calls.
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Created before the call so that flags other than "0" and "8" return this empty list
        // rather than null.
        List<RankEndorseItem> ret = new ArrayList<RankEndorseItem>();

        try {
            // This call blocks until the reply arrives or fails. A network error, a SOAP fault, or
            // any later cast or missing-field error inside the try jumps to the catch, which
            // returns null for the whole page.
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            // The count covers the flag property as well as the entries, which is why the loop
            // below stops one short of it.
            int size = so.getPropertyCount();
            // Looking up the flag by name throws when the reply has no flag, and that also ends in
            // the null return.
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Entries are read from index 0 up to size - 2, so the flag is taken to be the
                // last property. With size 4 the entries are indices 0, 1 and 2. If the flag sat
                // at index 0 instead, the cast to SoapObject would fail on it and the method would
                // return null.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject rank = (SoapObject) so.getProperty(i);
                    String resourceId = rank.getProperty("resourceId").toString();
                    String name = rank.getProperty("name").toString();
                    // The literal "anyType{}" is treated as an absent value throughout this class.
                    // A missing resource name is replaced by the localized resource_no_name
                    // string, so the row shows that text as its title instead of the placeholder.
                    if(name.equals("anyType{}")){
                        name = context.getString(R.string.resource_no_name);
                    }
                    String resourceUrl = rank.getProperty("resourceUrl").toString();
                    String resourceFlag = rank.getProperty("resourceFlag").toString();
                    String endorseId = rank.getProperty("endorseId").toString();
                    String txt = rank.getProperty("txt").toString();
                    // Absent text and endorsement bodies become the empty string, while absent
                    // paragraph and sequence below become "0".
                    if(txt.equals("anyType{}")){
                        txt = "";
                    }
                    String paragraph = rank.getProperty("paragraph").toString();
                    // A missing paragraph or sequence defaults to "0" rather than "", unlike txt
                    // and endorse.
                    if(paragraph.equals("anyType{}")){
                        paragraph = "0";
                    }
                    String sequence = rank.getProperty("sequence").toString();
                    if(sequence.equals("anyType{}")){
                        sequence = "0";
                    }
                    String endorse = rank.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")){
                        endorse = "";
                    }
                    // mail, userName, picUrl and num are passed on unnormalized, so any of them
                    // may reach the item as the placeholder text.
                    String mail = rank.getProperty("mail").toString();
                    String userName = rank.getProperty("userName").toString();

                    String picUrl = rank.getProperty("picUrl").toString();
                    String time = rank.getProperty("time").toString();
                    // The time is formatted only when present. An absent time stays as the literal
                    // placeholder string and reaches RankEndorseItem unchanged, which keeps
                    // CommonUtil.formatLongTime from ever seeing it here.
                    if(!time.equals("anyType{}")){
                        time = CommonUtil.formatLongTime(time);
                    }
                    String num = rank.getProperty("num").toString();

                    // All arguments are Strings passed by position, so their order must match the
                    // RankEndorseItem constructor exactly. Swapping two of them would still
                    // compile but would put values into the wrong fields.
                    RankEndorseItem rankEndorseItem = new RankEndorseItem(
                            context, resourceId, name, resourceUrl, resourceFlag, endorseId, txt, paragraph, sequence, endorse, mail, userName,
                            picUrl, time, num);

                    ret.add(rankEndorseItem);
                }

            } else if (flag.equals("8")) {

                // Flag "8" discards the list created above, so the caller gets null instead of an
                // empty page.
                ret = null;
            }
        } catch (Exception e) {

            // Any exception, including one from a single malformed entry, drops the entries
            // already parsed and returns null.
            ret = null;
        }

        return ret;
    }
    /**
     * Fetches one page of ranked resources with no credentials. It follows the same null and empty
     * conventions as rankEndorse but uses a different index layout for its entries.
     */
    public static List<RankResourceItem> rankResource(Context context, String _page) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "rankResource");
        request.addProperty("page", _page);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Returned empty for any flag other than "0" or "8"; there is no "9" branch.
        List<RankResourceItem> ret = new ArrayList<RankResourceItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Unlike rankEndorse, entries start at index 1 and run to the end, so here the
                // flag is taken to be the first property. With size 4 the entries are indices 1, 2
                // and 3.
                for (int i = 1; i < size; i++) {
                    SoapObject rank = (SoapObject) so.getProperty(i);
                    String resourceId = rank.getProperty("resourceId").toString();
                    String name = rank.getProperty("name").toString();
                    if(name.equals("anyType{}")){
                        name = context.getString(R.string.resource_no_name);
                    }
                    String resourceUrl = rank.getProperty("resourceUrl").toString();
                    String resourceFlag = rank.getProperty("resourceFlag").toString();
                    String picUrl = rank.getProperty("picUrl").toString();
                    // Debug trace of each resource's picture URL; it runs once per entry and has
                    // no effect on the result.
                    DebugLog.d(name + "的 picUrl是 " + picUrl);
                    // Only name is normalized in this method. resourceUrl, resourceFlag, picUrl
                    // and num are passed through as received, even when they hold the placeholder.
                    String num = rank.getProperty("num").toString();

                    RankResourceItem rankResourceItem = new RankResourceItem(context, resourceId, name, resourceUrl, resourceFlag, picUrl, num);
                    ret.add(rankResourceItem);
                }

            } else if (flag.equals("8")) {

                // Flag "8" turns the result into null, which the caller must check before
                // iterating.
                ret = null;
            }
        } catch (Exception e) {

            ret = null;
        }

        return ret;
    }
    /**
     * Fetches one page of a mixed ranking whose entries carry a newsType together with both
     * resource and endorsement fields. It combines the field handling of rankEndorse with the
     * index-1 layout of rankResource.
     */
    public static List<RankItem> rank(Context context, String _page) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "rank");
        request.addProperty("page", _page);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Returned empty for unrecognized flags, because this method also has no "9" branch.
        List<RankItem> ret = new ArrayList<RankItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Index 0 is skipped as the flag. If a reply put its flag last instead, the loop
                // would skip a real entry and then fail the cast on the flag, returning null.
                for (int i = 1; i < size; i++) {
                    SoapObject rank = (SoapObject) so.getProperty(i);
                    // newsType is passed through as the raw server string, and this method does
                    // not branch on it.
                    String newsType = rank.getProperty("newsType").toString();

                    String resourceId = rank.getProperty("resourceId").toString();
                    String name = rank.getProperty("name").toString();
                    // The same normalization rules apply as in rankEndorse: the name falls back to
                    // resource_no_name, txt and endorse become "", and paragraph and sequence
                    // become "0".
                    if(name.equals("anyType{}")){
                        name = context.getString(R.string.resource_no_name);
                    }
                    String resourceUrl = rank.getProperty("resourceUrl").toString();
                    String resourceFlag = rank.getProperty("resourceFlag").toString();

                    String endorseId = rank.getProperty("endorseId").toString();
                    String txt = rank.getProperty("txt").toString();
                    if(txt.equals("anyType{}")){
                        txt = "";
                    }
                    String paragraph = rank.getProperty("paragraph").toString();
                    if(paragraph.equals("anyType{}")){
                        paragraph = "0";
                    }
                    String sequence = rank.getProperty("sequence").toString();
                    if(sequence.equals("anyType{}")){
                        sequence = "0";
                    }
                    String endorse = rank.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")){
                        endorse = "";
                    }
                    String mail = rank.getProperty("mail").toString();
                    String userName = rank.getProperty("userName").toString();
                    String picUrl = rank.getProperty("picUrl").toString();
                    String time = rank.getProperty("time").toString();
                    // The time is formatted only when present, so an absent time reaches RankItem
                    // as the placeholder string.
                    if(!time.equals("anyType{}")){
                        time = CommonUtil.formatLongTime(time);
                    }
                    String num = rank.getProperty("num").toString();

                    // newsType is the second argument, ahead of the fields it shares with
                    // RankEndorseItem, and the rest keep the same order as there.
                    RankItem rankItem = new RankItem(
                            context, newsType, resourceId, name, resourceUrl, resourceFlag, endorseId, txt, paragraph, sequence, endorse, mail, userName,
                            picUrl, time, num);

                    ret.add(rankItem);
                }

            } else if (flag.equals("8")) {
                // Null here tells the caller the server sent flag "8"; an empty list means some
                // other non-zero flag.
                ret = null;
            }
        } catch (Exception e) {
            ret = null;
        }

        return ret;
    }
    /**
     * Fetches a list of users and sends no arguments at all. Entries start at index 1 after the
     * flag.
     */
    public static List<NewUserItem> welcome(Context context) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "welcome");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Stays empty for flags other than "0" and "8".
        List<NewUserItem> ret = new ArrayList<NewUserItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                for (int i = 1; i < size; i++) {
                    SoapObject newUSer = (SoapObject) so.getProperty(i);
                    String mail = newUSer.getProperty("mail").toString();
                    String userName = newUSer.getProperty("userName").toString();
                    String time = newUSer.getProperty("time").toString();
                    // The time is formatted without checking for the placeholder, so an absent
                    // time reaches CommonUtil.formatLongTime as "anyType{}". If that call throws,
                    // the catch returns null for the whole list.
                    time = CommonUtil.formatLongTime(time);
                    String headUrl = newUSer.getProperty("headUrl").toString();
                    // The constructor takes headUrl before time, which is the reverse of the order
                    // in which they are read above.
                    NewUserItem newUserItem = new NewUserItem(context, mail, userName, headUrl, time);
                    ret.add(newUserItem);
                }

            } else if (flag.equals("8")) {

                // Flag "8" gives null, and the caller sees the same value as for a network
                // failure.
                ret = null;
            }
        } catch (Exception e) {

            ret = null;
        }

        return ret;
    }
    /**
     * Downloads a list of filter strings. Each property before the trailing flag is converted with
     * toString, and no nested objects are expected.
     */
    public static List<String> getFilterPhones(Context context) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getFilterPhones");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // An empty list is returned for flags other than "0" and "8"; a flag of "0" with no
        // entries also gives an empty list.
        List<String> ret = new ArrayList<String>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Entries occupy indices 0 to size - 2, with the flag last. For example, a reply
                // with 3 properties yields 2 filter strings.
                for (int i = 0; i < size - 1; i++) {
                    // Entries are plain values, so toString yields their text. An empty entry
                    // would be added as the placeholder string, since nothing here normalizes it.
                    String filter = so.getProperty(i).toString();
                    ret.add(filter);
                }

            } else if (flag.equals("8")) {

                ret = null;
            }
        } catch (Exception e) {

            ret = null;
        }

        return ret;
    }

    /**
     * 注册
     *
     * @param context
     * @param _mail
     * @param _userName
     * @param _password
     * @param _phoneNumber
     * @return
     */
    public static String register(Context context, String _mail,
                                  String _userName, String _password, String _gender, String _phoneNumber) {
        // Sends the five account fields as request properties. The server's reply string is
        // returned unchanged, so the caller interprets any status codes.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "register");
        request.addProperty("mail", _mail);
        request.addProperty("userName", _userName);
        request.addProperty("password", _password);
        request.addProperty("gender", _gender);
        request.addProperty("phoneNumber", _phoneNumber);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // "8" is kept when the call or the parsing throws, so a caller cannot tell a local failure
        // from a server reply of "8".
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            // Write-style calls read bodyIn directly and take its property named "return" rather
            // than calling getResponse. A reply without that property throws, and the "8" default
            // is returned.
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 上传RootCap
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _rootCap
     * @return
     */
    public static String uploadRootCap(Context context, String _mailId,
                                       String _password, String _rootCap) {
        // Uploads a rootCap string for the account identified by mailId and password. All three
        // values go out as string properties in this order.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "uploadRootCap");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("rootCap", _rootCap);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // If the call or the cast fails, this default "8" is the result.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            // The status text is taken from the "return" property of the body.
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 用户登录
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static String login(Context context, String _mailId, String _password) {
        // Sends the mail id and password as the only two properties. The reply string decides the
        // outcome, and this method does not interpret it.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "login");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // Reached only through an exception, because a successful reply returns from inside the
        // try.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            // A missing "return" property throws here, which falls through to the "8" below.
            String result = so.getProperty("return").toString();
            return result;

        } catch (Exception e) {

        }

        return s;
    }

    /**
     * 获取密码
     *
     * @param context
     * @param _mailId
     * @return
     */
    public static String getPassword(Context context, String _mailId) {
        // Sends only the mail id and returns the server's reply string, or "8" if anything throws.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getPassword");
        request.addProperty("mailId", _mailId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            // Returns from inside the try as login does, so the "8" in s is reached only after an
            // exception.
            return so.getProperty("return").toString();

        } catch (Exception e) {

        }

        return s;
    }

    /**
     * 获取最新的互赞数量和互赞信息
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static SimpleEndorseInfo getLastestNumber(Context context, String _mailId, String _password) {
        // Fetches the account's four counters together with a short list of recent endorsement
        // summaries, and on success also refreshes the cached user name.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getLastestNumber");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // This empty info object is what callers get for flag "9" or any flag other than "0" and
        // "8". Flag "8" and exceptions replace it with null.
        SimpleEndorseInfo lastInfo = new SimpleEndorseInfo();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            // The property count is needed to work out where the list entries end, since five
            // named scalars follow them.
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // The four counters are read by name and kept as strings. If any of them is
                // missing, getProperty throws and the method returns null.
                String ebook_num = so.getProperty("ebookEndorseNum").toString();
                String mobilenews_num = so.getProperty("mobilenewsEndorseNum").toString();
                String fun_num = so.getProperty("funNum").toString();
                String privatemail_num = so.getProperty("privatemailNum").toString();
                String nickName = so.getProperty("userName").toString();

                // The nickname is saved before the list is parsed. It therefore stays saved even
                // if a later entry fails and the method returns null.
                SharedPreference.setUserName(context, nickName);

                List<SimpleEndorse> simpleEndorseList = new ArrayList<SimpleEndorse>();
                // Six properties are scalars: the flag plus the five named fields read above. The
                // list exists only when size is greater than 6, so a reply of exactly six gives an
                // empty list.
                if(size > 6){
                    // Entries are read from index 1 to size - 6, which skips index 0 and the last
                    // five properties. With size 9 the entries are indices 1, 2 and 3. This layout
                    // assumes the flag comes first and the five named fields come last.
                    for(int i = 1; i < size - 5; i++){
                        SoapObject simple = (SoapObject)so.getProperty(i);
                        String resourceName = simple.getProperty("name").toString();
                        String endorseFlag = simple.getProperty("endorseFlag").toString();
                        String endorse = simple.getProperty("endorse").toString();
                        // An absent endorsement body becomes "". The name and the userName are
                        // passed through as received.
                        if(endorse.equals("anyType{}")){
                            endorse = "";
                        }
                        String userName = simple.getProperty("userName").toString();
                        // endorseFlag becomes a boolean that is true only for the exact string
                        // "1"; any other value, including the placeholder, gives false.
                        SimpleEndorse simpleEndorse = new SimpleEndorse(resourceName, endorse, userName, endorseFlag.equals("1"));
                        simpleEndorseList.add(simpleEndorse);
                    }
                }

                // The empty default is replaced only after every counter and every entry has
                // parsed without throwing.
                lastInfo = new SimpleEndorseInfo(ebook_num, mobilenews_num, fun_num, privatemail_num, simpleEndorseList);

            } else if (flag.equals("9")) {

                // Flag "9" marks the user as logged out locally but still returns the empty info
                // object, not null.
                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                lastInfo = null;
            }

        } catch (Exception e) {

            // Any exception gives null, even if the user name was already written to
            // SharedPreference above.
            lastInfo = null;
        }

        return lastInfo;
    }

    /**
     * 获取消息互赞消息数量
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static String getCollectionLastestNumber(Context context, String _mailId, String _password) {
        // Returns the two counters joined into one string on success, and otherwise a bare status
        // string.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getCollectionLastestNumber");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // No default is set here; every path through the try or the catch assigns result before
        // the return.
        String result;
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope
                    .getResponse());
            // result first holds the flag and is replaced only when the flag is "0", so any other
            // flag is returned unchanged.
            result = so.getProperty("flag").toString();
            if (result.equals("0")) {

                String ebook_num = so.getProperty("ebookEndorseNum").toString();
                String mobilenews_num = so.getProperty("mobilenewsEndorseNum").toString();

                // The counters are joined with a pipe. For example, ebookEndorseNum 3 and
                // mobilenewsEndorseNum 5 give "3|5", and callers must split on "|" to read them.
                result = ebook_num + "|" + mobilenews_num;

            }

        } catch (Exception e) {
            // Any exception yields "8", the same text a server flag of "8" would produce.
            result = "8";
        }
        return result;
    }

    /**
     * 获取通知互赞消息数量
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static String getNotificationLastestNumber(Context context, String _mailId, String _password) {
        // Works like getCollectionLastestNumber, but returns the funNum and privatemailNum
        // counters in that order.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getNotificationLastestNumber");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        String result;
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope
                    .getResponse());
            // Every non-zero flag is passed back as is. Unlike the list readers, no flag value
            // touches the saved login state here.
            result = so.getProperty("flag").toString();
            if (result.equals("0")) {

                String fun_num = so.getProperty("funNum").toString();
                String privatemail_num = so.getProperty("privatemailNum").toString();

                // For example, funNum 2 and privatemailNum 0 give "2|0". Callers must split on
                // "|".
                result = fun_num + "|" + privatemail_num;
            }

        } catch (Exception e) {
            // A failed call or a missing field gives "8".
            result = "8";
        }
        return result;
    }

    /**
     * 获取新赞
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static String getFootsieCounts(Context context, String _mailId, String _password) {
        // Returns the footsie count string when the flag is "0", and the raw flag otherwise.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getFootsieCounts");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        String result;
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope
                    .getResponse());
            // This holds the flag until the footsie property replaces it on success.
            result = so.getProperty("flag").toString();
            if (result.equals("0")) {

                // Only flag "0" swaps the flag for the footsie property, so a caller receiving "0"
                // never has to handle it as a count.
                result = so.getProperty("footsie").toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here return "-1" instead of the "8" used by the other string methods, so
            // callers that compare against "8" will not catch them.
            return "-1";
        }
        // Logged only on the normal paths, because the exception path has already returned.
        DebugLog.d("getFootsieCounts=" + result);
        return result;
    }

    /**
     * 获取新赞的具体内容
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<Footsie> getFootsieDatas(Context context, String _mailId, String _password) {
        DebugLog.d("***********************************************");
        DebugLog.d("*****************getFootsieDatas **************");
        DebugLog.d("***********************************************");
        // Fetches the footsie entries for the account. The banner DebugLog lines above only mark
        // the start of the call in the log.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getFootsieDatas");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Returned empty on flag "9" or any unexpected flag, and returned with entries on flag
        // "0".
        List<Footsie> footsieList = new ArrayList<Footsie>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            int size = so.getPropertyCount();
            DebugLog.d("flag =" + flag);
            if (flag.equals("0")) {
                // Entries start at index 1, with the flag expected first.
                for (int i = 1; i < size; i++) {
                    SoapObject footsieObject = (SoapObject) so.getProperty(i);
                    String footsieID = footsieObject.getProperty("userFootsieID").toString();
                    String fromUserName = footsieObject.getProperty("fromUserName").toString();
                    String fromUserHeadUrl = footsieObject.getProperty("fromUserHeadUrl").toString();
                    String formMail = footsieObject.getProperty("fromMail").toString();
                    String footsieBody = footsieObject.getProperty("mailBody").toString();
                    // mailTime is trimmed before formatting, unlike the other time fields in this
                    // class, so surrounding whitespace in the reply does not reach
                    // CommonUtil.formatLongTime. The time is formatted without a placeholder
                    // check.
                    String footsieTime = CommonUtil.formatLongTime(footsieObject
                            .getProperty("mailTime").toString().trim());
                    // The sender's mail comes from the fromMail field but is held in the variable
                    // formMail, and it is passed fourth.
                    Footsie footsie = new Footsie(footsieID, fromUserName, fromUserHeadUrl, formMail, footsieBody, footsieTime);
                    footsieList.add(footsie);
                }

            } else if (flag.equals("9")) {

                // On "9" the saved login state is cleared and an empty list is returned, not null.
                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Returns directly instead of assigning a variable, so the size log below runs
                // only on the other paths.
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed before null is returned; the other list readers in this
            // class drop the exception silently.
            return null;
        }
        DebugLog.d("List<Footsie> Size:" + footsieList.size());
        return footsieList;
    }

    /**
     * 写私信
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _toId
     * @param _body
     * @return
     */
    public static String writePrivateMail(Context context, String _mailId,
                                          String _password, String _toId, String _body, String _parentId) {
        // Sends a private message to toId with a body. parentId is forwarded as given and is not
        // checked here.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "writePrivateMail");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        request.addProperty("body", _body);
        request.addProperty("parentId", _parentId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // The default "8" is returned when the call or the cast fails.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 发送Footsie
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _toId
     * @param _body
     * @return
     */
    public static String sendFootsie(Context context, String _mailId,
                                     String _password, String _toId, String _body) {
        DebugLog.d("***********************************************");
        DebugLog.d("*****************Send *************************");
        DebugLog.d("***********************************************");
        // Sends one footsie to toId with a body text. On success the reply is logged twice, once
        // inside the try and once before the return.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "sendFootsie");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        request.addProperty("body", _body);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            // Reads the "return" property of bodyIn, as the other write calls do.
            SoapObject so = (SoapObject) (envelope.bodyIn);
            String result = so.getProperty("return").toString();
            DebugLog.d("Send Footsie(Not Exception)=" + result);
            s = result;

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other write calls, the exception path returns early after printing the
            // stack trace and skips the final log. The value returned is still "8".
            return "8";
        }
        DebugLog.d("Send Footsie=" + s);
        return s;
    }

    /**
     * 将已读的FootsieID列表发送给服务器，让其将库中的内容标记为已读
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param idList
     * @return
     */
    public static String sendReadFootsieList(Context context, String _mailId, String _password, String idList) {
        // idList carries every read id in one string. How the ids are separated inside it is left
        // to the caller and the server.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "sendReadFootsieList");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("idList", idList);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // The reply string, or "8" after any exception, is returned for the caller to interpret.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 获取用户自己的资料
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static Profile getProfile(Context context, String _mailId, String _password) {
        // Fetches the signed-in user's own profile and, on success, caches it in SharedPreference.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getProfile");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // This empty Profile is returned unchanged for flag "9" or any unexpected flag. Only flag
        // "8" or an exception gives null.
        Profile profile = new Profile();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                String userName = so.getProperty("userName").toString();
                String gender = so.getProperty("gender").toString();
                String headUrl = so.getProperty("headUrl").toString();
                String phoneNumber = so.getProperty("phoneNumber").toString();
                // An absent phone number becomes "" so that the cached profile does not store the
                // placeholder. The other fields are not normalized.
                if (phoneNumber.equals("anyType{}")) {
                    phoneNumber = "";
                }
                // The four counters stay strings, just as the server sent them.
                String attentionnum = so.getProperty("attentionnum").toString();
                String funnum = so.getProperty("funnum").toString();
                String mailnum = so.getProperty("mailnum").toString();
                String sharenum = so.getProperty("sharenum").toString();

                profile = new Profile(userName, gender, headUrl, phoneNumber,
                        attentionnum, funnum, mailnum, sharenum);

                // The cache is written only on flag "0" and only after every field has been read.
                // A reply with a missing field throws first, so it never reaches this write.
                SharedPreference.setAllSelfProfile(context, profile);
            } else if (flag.equals("9")) {

                // The login flag is cleared and the empty profile returned, so callers should
                // check the login state as well as the fields.
                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                profile = null;
            }

        } catch (Exception e) {

            profile = null;
        }

        return profile;
    }

    /**
     * 获取他人主页信息
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static Profile getOthersProfile(Context context,
                                           String _mailId, String _password, String _toId) {
        // Fetches another user's profile by toId. Unlike getProfile, it reads isAttention instead
        // of a phone number and mail count, and it caches nothing.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getOthersProfile");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // The empty default is kept for flag "9" and unexpected flags.
        Profile profile = new Profile();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                String userName = so.getProperty("userName").toString();
                String gender = so.getProperty("gender").toString();
                String isAttention = so.getProperty("isAttention").toString();
                String headUrl = so.getProperty("headUrl").toString();
                String attentionnum = so.getProperty("attentionnum").toString();
                String funnum = so.getProperty("funnum").toString();
                String sharenum = so.getProperty("sharenum").toString();

                // This uses a different Profile constructor, with isAttention as the last argument
                // and no phone number. The arguments are passed as received, without
                // normalization.
                profile = new Profile(userName, gender, headUrl, attentionnum, funnum, sharenum, isAttention);

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                profile = null;
            }

        } catch (Exception e) {

            // Any exception replaces the profile with null.
            profile = null;
        }

        return profile;
    }

    /**
     * 修改个人资料
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _userName
     * @param _gender
     * @param _phoneNumber
     * @return
     */
    public static String editProfile(Context context, String _mailId,
                                     String _password, String _userName, String _gender, String _phoneNumber,
                                     String _headImage) {
        // Sends all editable fields at once, including the head image under the property name
        // headUrl. Every value goes out exactly as given, so unchanged fields must still be
        // supplied.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "editProfile");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("userName", _userName);
        request.addProperty("gender", _gender);
        request.addProperty("phoneNumber", _phoneNumber);
        request.addProperty("headUrl", _headImage);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // If the call or the cast fails, the result stays "8".
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 获取ta的所有关注
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<SimpleProfileItem> getAttentions(Context context,
                                                        String _mailId, String _password, String _toId, String _page) {
        // Fetches one page of toId's attention list, authenticated as mailId. mailId and toId can
        // differ, which is why isAttention is read per row.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getAttentions");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // Left empty for flag "9" and unexpected flags.
        List<SimpleProfileItem> profileList = new ArrayList<SimpleProfileItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            int size = so.getPropertyCount();
            if (flag.equals("0")) {
                // Entries come first and the flag last, so indices 0 to size - 2 are read. For
                // example, size 11 gives ten rows.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject attention = (SoapObject) so.getProperty(i);
                    String userName = attention.getProperty("userName")
                            .toString();
                    String mail = attention.getProperty("mail").toString();
                    String headUrl = attention.getProperty("headUrl")
                            .toString();
                    String isAttention = attention
                            .getProperty("isAttention").toString();
                    SimpleProfileItem profile = new SimpleProfileItem(context,
                            mail, headUrl, userName, isAttention.equals("1"));
                    profileList.add(profile);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Flag "8" gives null rather than an empty page.
                profileList = null;
            }
        } catch (Exception e) {

            profileList = null;
        }

        return profileList;
    }

    /**
     * 获取ta的所有粉丝
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<SimpleProfileItem> getFuns(Context context,
                                                  String _mailId, String _password, String _toId, String _page) {
        // Fetches one page of toId's funs list. The parsing mirrors getAttentions, including the
        // trailing flag.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getFuns");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<SimpleProfileItem> profileList = new ArrayList<SimpleProfileItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();

            if (flag.equals("0")) {
                // Indices 0 to size - 2 are read, with the flag expected last.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject fun = (SoapObject) so.getProperty(i);
                    String userName = fun.getProperty("userName").toString();
                    String mail = fun.getProperty("mail").toString();
                    String headUrl = fun.getProperty("headUrl").toString();
                    String isAttention = fun.getProperty("isAttention")
                            .toString();

                    // The same boolean rule as getAttentions applies: only "1" counts as
                    // attention.
                    SimpleProfileItem profile = new SimpleProfileItem(context,
                            mail, headUrl, userName, isAttention.equals("1"));
                    profileList.add(profile);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // A null result here means the flag was "8"; an exception gives the same result.
                profileList = null;
            }

        } catch (Exception e) {

            profileList = null;
        }

        return profileList;
    }

    /**
     * 添加关注
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _toId
     * @return
     */
    public static String addAttention(Context context, String _mailId, String _password, String _toId) {
        // Adds toId to mailId's attention list and returns the server's reply string, or "8" on
        // failure.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "addAttention");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This stays "8" if the call or the cast throws.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 取消关注
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _toId
     * @return
     */
    public static String deleAttention(Context context, String _mailId, String _password, String _toId) {
        // The counterpart of addAttention, with the same arguments, for removal. It returns the
        // raw reply or "8".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "deleAttention");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This stays "8" if anything in the try throws.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 获取私信列表
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<PrivateMailItem> getPrivateMails(Context context, String _mailId, String _password, String _page) {
        // Fetches one page of private mail threads. Each entry also carries a dialogNum.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getPrivateMails");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<PrivateMailItem> privateMailList = new ArrayList<PrivateMailItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Entries start at index 1 after the flag.
                for (int i = 1; i < size; i++) {
                    SoapObject privateMailObject = (SoapObject) so.getProperty(i);
                    String privateMailId = privateMailObject.getProperty("privateMailId").toString();
                    String fromUserName = privateMailObject.getProperty("fromUserName").toString();
                    String fromUserHeadUrl = privateMailObject.getProperty("fromUserHeadUrl").toString();
                    String fromMail = privateMailObject.getProperty("fromMail").toString();
                    String mailBody = privateMailObject.getProperty("mailBody").toString();
                    String mailTime = privateMailObject.getProperty("mailTime").toString();
                    // The time is formatted without a placeholder check, so an absent mailTime
                    // reaches formatLongTime as "anyType{}".
                    mailTime = CommonUtil.formatLongTime(mailTime);
                    String dialogNum = privateMailObject.getProperty("dialogNum").toString();

                    // This uses the eight-argument constructor with dialogNum.
                    // getPrivateMailDetail uses the seven-argument form without it.
                    PrivateMailItem privateMail = new PrivateMailItem(context, privateMailId, fromUserName, fromUserHeadUrl,
                            fromMail, mailBody, mailTime, dialogNum);

                    privateMailList.add(privateMail);
                }

            } else if (flag.equals("9")) {

                // Flag "9" clears the login state and returns the empty list.
                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                privateMailList = null;
            }

        } catch (Exception e) {

            privateMailList = null;
        }

        return privateMailList;
    }

    /**
     * 获取私信详情
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _parentPrivateMailId
     * @return
     */
    public static List<PrivateMailItem> getPrivateMailDetail(Context context, String _mailId, String _password, String _parentPrivateMailId) {
        // Fetches the messages under one parent private mail id. The layout matches
        // getPrivateMails except that there is no dialogNum.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getPrivateMailDetail");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("parentPrivateMailId", _parentPrivateMailId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<PrivateMailItem> privateMailList = new ArrayList<PrivateMailItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Entries start at index 1 after the flag.
                for (int i = 1; i < size; i++) {
                    SoapObject pMail = (SoapObject) so.getProperty(i);
                    String privateMailId = pMail.getProperty("privateMailId").toString();
                    String fromUserName = pMail.getProperty("fromUserName").toString();
                    String fromUserHeadUrl = pMail.getProperty("fromUserHeadUrl").toString();
                    String fromMail = pMail.getProperty("fromMail").toString();
                    String mailBody = pMail.getProperty("mailBody").toString();
                    String mailTime = pMail.getProperty("mailTime").toString();
                    mailTime = CommonUtil.formatLongTime(mailTime);


                    // Individual messages carry no dialogNum, so the shorter constructor is used.
                    PrivateMailItem privateMail = new PrivateMailItem(context, privateMailId, fromUserName, fromUserHeadUrl,
                            fromMail, mailBody, mailTime);

                    privateMailList.add(privateMail);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                privateMailList = null;
            }

        } catch (Exception e) {

            privateMailList = null;
        }

        return privateMailList;
    }

    /**
     * 删除私信
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _privateMailId
     * @return
     */
    public static String delePrivateMail(Context context, String _mailId, String _password, String _privateMailId) {
        // Deletes one private mail by id and returns the server's reply string or "8".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "delePrivateMail");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("privateMailId", _privateMailId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This default survives only when the call or the cast fails.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {


        }
        return s;
    }

    /**
     * 获取用户发表过的评论列表
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _toId
     * @param _page
     * @return
     */
    public static List<EndorseItem> getShares(Context context, String _mailId, String _password, String _toId, String _page) {
        // Fetches one page of the endorsements posted by toId, viewed as mailId, as EndorseItem
        // rows.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getShares");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("toId", _toId);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<EndorseItem> endorseList = new ArrayList<EndorseItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // The flag is last, so indices 0 to size - 2 are read.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject endorseObject = (SoapObject) so.getProperty(i);
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    // resourceFlag is held in resourceType and passed as the last constructor
                    // argument.
                    String resourceType = endorseObject.getProperty("resourceFlag").toString();
                    String name = endorseObject.getProperty("name").toString();
                    String userName = endorseObject.getProperty("userName").toString();
                    String mail = endorseObject.getProperty("mail").toString();
                    String headUrl = endorseObject.getProperty("headUrl").toString();
                    String txt = endorseObject.getProperty("txt").toString();
                    if (txt.equals("anyType{}")) {
                        txt = "";
                    }
                    // Unlike rankEndorse, paragraph and sequence are not defaulted to "0" here, so
                    // an absent value reaches the item as the placeholder text.
                    String paragraph = endorseObject.getProperty("paragraph").toString();
                    String sequence = endorseObject.getProperty("sequence").toString();
                    String endorse = endorseObject.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")) {
                        endorse = "";
                    }
                    String time = endorseObject.getProperty("time").toString();
                    // The time is formatted without a placeholder check.
                    time = CommonUtil.formatLongTime(time);
                    String commentNum = endorseObject.getProperty("commentNum").toString();


                    EndorseItem endorseItem = new EndorseItem(context, endorseId, resourceId, resourceUrl, name,
                            userName, mail, headUrl, txt, paragraph, sequence, endorse, time, commentNum, resourceType);

                    endorseList.add(endorseItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                endorseList = null;
            }

        } catch (Exception e) {

            endorseList = null;
        }

        return endorseList;
    }

    /**
     * 获取指定资源的所有评论列表
     *
     * @param context
     * @param _resourceId
     * @param _page
     * @return
     */
    public static List<EndorseItem> specificSourceEndorses(Context context, String _resourceId, String _page) {
        // Fetches one page of the endorsements on a single resource. No credentials are sent, so
        // there is no "9" handling beyond the shared branch below.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "specificSourceEndorses");
        request.addProperty("resourceId", _resourceId);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<EndorseItem> endorseList = new ArrayList<EndorseItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                for (int i = 0; i < size - 1; i++) {
                    SoapObject endorseObject = (SoapObject) so.getProperty(i);
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    String resourceType = endorseObject.getProperty("resourceFlag").toString();
                    String name = endorseObject.getProperty("name").toString();
                    String userName = endorseObject.getProperty("userName").toString();
                    String mail = endorseObject.getProperty("mail").toString();
                    // The head image comes from a field named userUrl here, while getShares reads
                    // headUrl. Both end up in the same constructor slot.
                    String headUrl = endorseObject.getProperty("userUrl").toString();
                    String txt = endorseObject.getProperty("txt").toString();
                    if (txt.equals("anyType{}")) {
                        txt = "";
                    }
                    String paragraph = endorseObject.getProperty("paragraph").toString();
                    String sequence = endorseObject.getProperty("sequence").toString();
                    // Only txt and endorse are normalized. paragraph, sequence and commentNum are
                    // passed through as received.
                    String endorse = endorseObject.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")) {
                        endorse = "";
                    }
                    String time = endorseObject.getProperty("time").toString();
                    time = CommonUtil.formatLongTime(time);
                    String commentNum = endorseObject.getProperty("commentNum").toString();


                    EndorseItem endorseItem = new EndorseItem(context, endorseId, resourceId, resourceUrl, name,
                            userName, mail, headUrl, txt, paragraph, sequence, endorse, time, commentNum, resourceType);

                    endorseList.add(endorseItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                endorseList = null;
            }

        } catch (Exception e) {

            endorseList = null;
        }

        return endorseList;
    }

    /**
     * 获取自己的电子书互赞
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<EndorseItem> getEbookEndorse(Context context, String _mailId, String _password, String _page) {
        // Fetches the account's own endorsements for one kind of resource. The resource type is
        // fixed below rather than read from the reply.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getEbookEndorse");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<EndorseItem> endorseList = new ArrayList<EndorseItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // The flag is last, so indices 0 to size - 2 are read.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject endorseObject = (SoapObject) so.getProperty(i);
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    String name = endorseObject.getProperty("name").toString();
                    String userName = endorseObject.getProperty("userName").toString();
                    String mail = endorseObject.getProperty("mail").toString();
                    String headUrl = endorseObject.getProperty("headUrl").toString();
                    String txt = endorseObject.getProperty("txt").toString();
                    if (txt.equals("anyType{}")) {
                        txt = "";
                    }
                    String paragraph = endorseObject.getProperty("paragraph").toString();
                    String sequence = endorseObject.getProperty("sequence").toString();
                    String endorse = endorseObject.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")) {
                        endorse = "";
                    }
                    String time = endorseObject.getProperty("time").toString();
                    time = CommonUtil.formatLongTime(time);
                    String commentNum = endorseObject.getProperty("commentNum").toString();


                    // The resource type is hard-coded as "1" for every row; getMobileNewsEndorse
                    // passes "0" in the same position.
                    EndorseItem endorseItem = new EndorseItem(context, endorseId, resourceId, resourceUrl, name,
                            userName, mail, headUrl, txt, paragraph, sequence, endorse, time, commentNum, "1");

                    endorseList.add(endorseItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                endorseList = null;
            }

        } catch (Exception e) {

            endorseList = null;
        }

        return endorseList;
    }

    /**
     * 获取自己的手机新闻互赞
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<EndorseItem> getMobileNewsEndorse(Context context, String _mailId, String _password, String _page) {
        // Works like getEbookEndorse but calls the mobile news operation and tags every row with
        // resource type "0".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getMobileNewsEndorse");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<EndorseItem> endorseList = new ArrayList<EndorseItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Indices 0 to size - 2 are read, with the flag last.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject endorseObject = (SoapObject) so.getProperty(i);
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    String name = endorseObject.getProperty("name").toString();
                    String userName = endorseObject.getProperty("userName").toString();
                    String mail = endorseObject.getProperty("mail").toString();
                    String headUrl = endorseObject.getProperty("headUrl").toString();
                    String txt = endorseObject.getProperty("txt").toString();
                    if (txt.equals("anyType{}")) {
                        txt = "";
                    }
                    String paragraph = endorseObject.getProperty("paragraph").toString();
                    String sequence = endorseObject.getProperty("sequence").toString();
                    String endorse = endorseObject.getProperty("endorse").toString();
                    if (endorse.equals("anyType{}")) {
                        endorse = "";
                    }
                    String time = endorseObject.getProperty("time").toString();
                    time = CommonUtil.formatLongTime(time);
                    String commentNum = endorseObject.getProperty("commentNum").toString();


                    // "0" in the last position is the fixed resource type for these rows.
                    EndorseItem endorseItem = new EndorseItem(context, endorseId, resourceId, resourceUrl, name,
                            userName, mail, headUrl, txt, paragraph, sequence, endorse, time, commentNum, "0");

                    endorseList.add(endorseItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                endorseList = null;
            }

        } catch (Exception e) {

            endorseList = null;
        }

        return endorseList;
    }

    /**
     * 互赞上传
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _endorseId
     * @param _resourceId
     * @param _resourceName
     * @param _txt
     * @param _endorse
     * @param _paragraph
     * @param _sequence
     * @param _isShared
     * @param _resourceFlag
     * @return
     */
    public static String uploadEndorse(Context context, String _mailId,
                                       String _password, String _endorseId, String _resourceId,
                                       String _resourceName, String _txt, String _endorse,
                                       String _paragraph, String _sequence, String _isShared, String _resourceFlag, String _mails) {
        // Uploads one endorsement with its resource, the selected text, its paragraph and sequence
        // position, the sharing flag, the resource flag and a mails string. All twelve values are
        // sent as strings in this order.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "uploadEndorse");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("endorseId", _endorseId);
        request.addProperty("resourceId", _resourceId);
        request.addProperty("resourceName", _resourceName);
        request.addProperty("txt", _txt);
        request.addProperty("endorse", _endorse);
        request.addProperty("paragraph", _paragraph);
        request.addProperty("sequence", _sequence);
        request.addProperty("isShared", _isShared);
        request.addProperty("resourceFlag", _resourceFlag);
        request.addProperty("mails", _mails);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // Returned unchanged if the call or the cast fails.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 上传评论
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _endorseId
     * @param _comment
     * @return
     */
    public static String uploadComment(Context context, String _mailId,
                                       String _password, String _endorseId, String _comment) {
        // Adds a comment to one endorsement and returns the server's reply string or "8".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "uploadComment");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("endorseId", _endorseId);
        request.addProperty("comment", _comment);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This default is the result after any exception.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 删除评论
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _endorseId
     * @return
     */
    public static String deleEndorse(Context context, String _mailId, String _password, String _endorseId) {
        // Deletes one endorsement by id and returns the raw reply or "8".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "deleEndorse");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("endorseId", _endorseId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This stays "8" if the call fails.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 获取互赞下data的评论列表
     * @param context
     * @param _mailId
     * @param _password
     * @param _endorseId
     * @return
     */
    public static List<CommentItem> getEndorseComments(Context context, String _mailId, String _password, String _endorseId) {
        // Fetches all the comments on one endorsement in a single call, with no page argument.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getEndorseComments");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("endorseId", _endorseId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<CommentItem> commentList = new ArrayList<CommentItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Indices 0 to size - 2 are read, with the flag last.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject commentObject = (SoapObject) so.getProperty(i);
                    String userName = commentObject.getProperty("userName").toString();
                    String mail = commentObject.getProperty("mail").toString();
                    String commentTime = commentObject.getProperty("commentTime").toString();
                    // The time is formatted without a placeholder check, so a reply with no
                    // commentTime reaches formatLongTime as "anyType{}".
                    commentTime = CommonUtil.formatLongTime(commentTime);
                    String commentTxt = commentObject.getProperty("commentTxt").toString();

                    // CommentItem takes no Context, unlike the other item types built in this
                    // class, and commentTxt is passed without normalization.
                    CommentItem comment = new CommentItem(mail, userName, commentTime, commentTxt);

                    commentList.add(comment);
                }
            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                commentList = null;
            }

        } catch (Exception e) {

            commentList = null;
        }

        return commentList;
    }

    /**
     * 用户搜索
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _name
     * @return
     */
    public static List<SimpleProfileItem> userSearch(Context context,
                                                     String _mailId, String _password, String _name, String _page) {
        // Searches users by name, one page at a time.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "userSearch");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("name", _name);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<SimpleProfileItem> userSearchList = new ArrayList<SimpleProfileItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            int size = so.getPropertyCount();
            if (flag.equals("0")) {
                // Entries start at index 1, so the flag is expected first here, unlike
                // getAttentions and getFuns.
                for (int i = 1; i < size; i++) {
                    SoapObject userObject = (SoapObject) so.getProperty(i);
                    String userName = userObject.getProperty("userName")
                            .toString();
                    String mail = userObject.getProperty("mail").toString();
                    String headUrl = userObject.getProperty("headUrl").toString();
                    String funNum = userObject.getProperty("funnum").toString();
                    // This uses the SimpleProfileItem constructor that takes a funnum string
                    // instead of an isAttention boolean.
                    SimpleProfileItem profile = new SimpleProfileItem(context, mail, headUrl, userName, funNum);
                    userSearchList.add(profile);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Flag "8" gives null; flag "9" leaves the empty list after clearing the login
                // state.
                userSearchList = null;
            }

        } catch (Exception e) {

            userSearchList = null;
        }

        return userSearchList;
    }

    /**
     * 关键字搜索
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _txt
     * @return
     */
    public static List<EndorseItem> keySearch(Context context, String _mailId, String _password, String _txt, String _page) {
        // Searches endorsements by text. The reply uses its own field names, such as resourceName,
        // endorserName and endorseTime, which are mapped onto the same EndorseItem slots that
        // getShares fills.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "keySearch");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("txt", _txt);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<EndorseItem> endorseList = new ArrayList<EndorseItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Indices 0 to size - 2 are read, with the flag last.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject endorseObject = (SoapObject) so.getProperty(i);
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    String resourceType = endorseObject.getProperty("resourceFlag").toString();
                    // Each reply field is read into the local name of the matching getShares
                    // field, so the constructor call below keeps the shared argument order.
                    String name = endorseObject.getProperty("resourceName").toString();
                    String userName = endorseObject.getProperty("endorserName").toString();
                    String mail = endorseObject.getProperty("endorserMail").toString();
                    String headUrl = endorseObject.getProperty("headUrl").toString();
                    String txt = endorseObject.getProperty("resourceContent").toString();
                    if (txt.equals("anyType{}")) {
                        txt = "";
                    }
                    String paragraph = endorseObject.getProperty("resourceParagraph").toString();
                    String sequence = endorseObject.getProperty("resourceSequence").toString();
                    String endorse = endorseObject.getProperty("endorseContent").toString();
                    if (endorse.equals("anyType{}")) {
                        endorse = "";
                    }
                    String time = endorseObject.getProperty("endorseTime").toString();
                    // The time is formatted without a placeholder check.
                    time = CommonUtil.formatLongTime(time);
                    String commentNum = endorseObject.getProperty("commentNum").toString();


                    EndorseItem endorseItem = new EndorseItem(context, endorseId, resourceId, resourceUrl, name,
                            userName, mail, headUrl, txt, paragraph, sequence, endorse, time, commentNum, resourceType);

                    endorseList.add(endorseItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {
                // Null for flag "8", while flag "9" and unexpected flags give an empty list.
                endorseList = null;
            }
        } catch (Exception e) {
            endorseList = null;
        }

        return endorseList;
    }

    /**
     * 资源搜索
     *
     * @param context
     * @param _mailId
     * @param _password
     * @param _key
     * @return
     */
    public static List<SearchChopstickItem> resourceSearch(Context context, String _mailId, String _password, String _key, String _page) {
        // Searches by key and merges two result groups into one list of SearchChopstickItem rows.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "resourceSearch");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("key", _key);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<SearchChopstickItem> searchChopstickList = new ArrayList<SearchChopstickItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // Matches are nested under the named properties "endorses" and "resources" rather
                // than sitting at the top level. Each loop therefore runs over its own group's
                // full property count and skips no index for the flag.
                SoapObject endorsesObject = (SoapObject) so.getProperty("endorses");
                for (int i = 0; i < endorsesObject.getPropertyCount(); i++) {
                    SoapObject endorseObject = (SoapObject) endorsesObject.getProperty(i);
                    String resourceId = endorseObject.getProperty("resourceId").toString();
                    String resourceName = endorseObject.getProperty("resourceName").toString();
                    String resourceUrl = endorseObject.getProperty("resourceUrl").toString();
                    String resourceType = endorseObject.getProperty("resourceFlag").toString();
                    String endorseId = endorseObject.getProperty("endorseId").toString();
                    String resourceContent = endorseObject.getProperty("resourceContent").toString();
                    // Only resourceContent and endorseContent are normalized in endorsement rows.
                    if (resourceContent.equals("anyType{}")) {
                        resourceContent = "";
                    }
                    String resourceParagraph = endorseObject.getProperty("resourceParagraph").toString();
                    String resourceSequence = endorseObject.getProperty("resourceSequence").toString();
                    String endorseContent = endorseObject.getProperty("endorseContent").toString();
                    if (endorseContent.equals("anyType{}")) {
                        endorseContent = "";
                    }
                    String endorseMail = endorseObject.getProperty("endorserMail").toString();
                    String endorseName = endorseObject.getProperty("endorserName").toString();
                    String headUrl = endorseObject.getProperty("headUrl").toString();
                    String endorseTime = endorseObject.getProperty("endorseTime").toString();
                    // The time is formatted without a placeholder check.
                    endorseTime = CommonUtil.formatLongTime(endorseTime);
                    String commentNum = endorseObject.getProperty("commentNum").toString();

                    // "1" as the second argument marks an endorsement row; resource rows below use
                    // "0".
                    SearchChopstickItem searchChopstickItem = new SearchChopstickItem(
                            context, "1", resourceId, resourceName, resourceUrl, headUrl,
                            endorseName, endorseId, resourceContent, resourceParagraph, resourceSequence,
                            endorseContent, endorseMail, endorseTime, commentNum, resourceType);
                    searchChopstickList.add(searchChopstickItem);
                }

                // Resource rows are appended after all endorsement rows, so the list is ordered
                // endorsements first. If "resources" is missing, getProperty throws and the
                // endorsement rows already built are lost with the null return.
                SoapObject resourcesObject = (SoapObject) so.getProperty("resources");
                for (int i = 0; i < resourcesObject.getPropertyCount(); i++) {
                    SoapObject resourceObject = (SoapObject) resourcesObject.getProperty(i);
                    String resourceId = resourceObject.getProperty("resourceId").toString();
                    String resourceName = resourceObject.getProperty("resourceName").toString();
                    String resourceCover = resourceObject.getProperty("resourceCover").toString();
                    String resourceAuthor = resourceObject.getProperty("resourceAuthor").toString();
                    if(resourceAuthor.equals("anyType{}")){
                        resourceAuthor = "";
                    }
                    String resourceUrl = resourceObject.getProperty("resourceUrl").toString();
                    String resourceType = resourceObject.getProperty("resourceFlag").toString();
                    // Resource rows reuse the same constructor. The cover URL and author take the
                    // slots that endorsement rows use for headUrl and the endorser name, and the
                    // eight endorsement-only slots are filled with empty strings.
                    SearchChopstickItem searchChopstickItem = new SearchChopstickItem(
                            context, "0", resourceId, resourceName, resourceUrl,
                            resourceCover, resourceAuthor, "", "", "", "", "", "", "", "", resourceType);
                    searchChopstickList.add(searchChopstickItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Flag "8" gives null; flag "9" clears the login state and returns the empty list.
                searchChopstickList = null;
            }
        } catch (Exception e) {
            searchChopstickList = null;
        }

        return searchChopstickList;
    }

    /**
     * 用户获取关注的好友的新消息
     */
    public static List<NewsItem> getNews(Context context, String _mailId, String _password, String _page) {
        // Fetches one page of news items. Each item is built from resource and endorsement fields
        // plus a newsType.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getNews");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("page", _page);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<NewsItem> newsList = new ArrayList<NewsItem>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            String flag = so.getProperty("flag").toString();
            if (flag.equals("0")) {
                // The bound is re-read from so.getPropertyCount() on every pass. Entries start at
                // index 1 after the flag.
                for (int i = 1; i < so.getPropertyCount(); i++) {
                    SoapObject newsObject = (SoapObject) so.getProperty(i);
                    String newsType = newsObject.getProperty("newsType").toString();

                    String resourceId = newsObject.getProperty("resourceId").toString();
                    String resourceName = newsObject.getProperty("name").toString();
                    String resourceUrl = newsObject.getProperty("resourceUrl").toString();

                    String resourceType = newsObject.getProperty("resourceFlag").toString();

                    String endorseId = newsObject.getProperty("endorseId").toString();
                    String resourceContent = newsObject.getProperty("txt").toString();
                    // The same defaults apply as in rank: "" for the content and endorsement
                    // fields, and "0" for paragraph and sequence.
                    if(resourceContent.equals("anyType{}")){
                        resourceContent = "";
                    }
                    String resourceParagraph = newsObject.getProperty("paragraph").toString();
                    if (resourceParagraph.equals("anyType{}")){
                        resourceParagraph = "0";
                    }
                    String resourceSequence = newsObject.getProperty("sequence").toString();
                    if (resourceSequence.equals("anyType{}")){
                        resourceSequence = "0";
                    }
                    String endorseContent = newsObject.getProperty("endorse").toString();
                    if(endorseContent.equals("anyType{}")){
                        endorseContent = "";
                    }
                    String userMail = newsObject.getProperty("mail").toString();
                    String userName = newsObject.getProperty("userName").toString();
                    String headUrl = newsObject.getProperty("headUrl").toString();
                    String newsTime = newsObject.getProperty("time").toString();
                    // Unlike rank, the time is formatted without a placeholder check.
                    newsTime = CommonUtil.formatLongTime(newsTime);
                    String commentNum = newsObject.getProperty("commentNum").toString();

                    // resourceType comes right after resourceUrl here, and commentNum comes last.
                    NewsItem newsItem = new NewsItem(context, newsType, resourceId, resourceName, resourceUrl, resourceType,
                            endorseId, resourceContent, resourceParagraph, resourceSequence, endorseContent,
                            userMail, userName, headUrl, newsTime, commentNum);
                    newsList.add(newsItem);
                }

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                newsList = null;
            }

        } catch (Exception e) {

            newsList = null;
        }

        return newsList;
    }


    /**
     * Asks the server to delete a backed-up resource, identified by its id and resourceFlag. It
     * returns the reply string or "8".
     */
    public static String deleBackup(Context context, String _mailId,
                                    String _password, String _resourceId, String _resourceFlag) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "deleBackup");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("resourceId", _resourceId);
        request.addProperty("resourceFlag", _resourceFlag);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This default is returned after any exception.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Uploads the reading progress and the firstReader and lastReader values for one resource.
     * getReaderMetaData reads the same three values back.
     */
    public static String writeReadMetaData(Context context, String _mailId,
                                           String _password, String _resourceId,
                                           String _progress, String _firstReader, String _lastReader) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "writeReadMetaData");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("resourceId", _resourceId);
        request.addProperty("progress", _progress);
        request.addProperty("firstReader", _firstReader);
        request.addProperty("lastReader", _lastReader);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // The raw reply is returned, or "8" after any exception.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取备份的资源
     *
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<HashMap<String, String>> getBackupResources(Context context, String _mailId, String _password, String operation) {
        // The SOAP operation name comes from the caller, so one parser serves any operation whose
        // reply has this shape: a flag first, then entries with resourceUrl, resourceId and
        // resourceName.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), operation);
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<HashMap<String, String>> resourcesList = new ArrayList<HashMap<String, String>>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();

            if (flag.equals("0")) {
                // Entries start at index 1 after the flag.
                for (int i = 1; i < size; i++) {
                    SoapObject resourceObject = (SoapObject) so.getProperty(i);
                    // Each entry becomes a map with exactly the keys resourceUrl, resourceId and
                    // resourceName, and callers must use those literal keys. Values are not
                    // normalized.
                    HashMap<String, String> map = new HashMap<String, String>();
                    String resourceUrl = resourceObject.getProperty("resourceUrl").toString();
                    String resourceId = resourceObject.getProperty("resourceId").toString();
                    String resourceName = resourceObject.getProperty("resourceName").toString();
                    map.put("resourceUrl", resourceUrl);
                    map.put("resourceId", resourceId);
                    map.put("resourceName", resourceName);
                    resourcesList.add(map);

                }
            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Null for flag "8"; an empty list for flag "9" and unexpected flags.
                resourcesList = null;
            }

        } catch (Exception e) {

            resourcesList = null;
        }

        return resourcesList;
    }

    /**
     * Calls the operation named getReadMetaData to read back the progress and reader fields, plus
     * the endorsements, for one resource.
     */
    public static SyncMetaDataInfo getReaderMetaData(Context context, String _mailId, String _password, String _resourceId) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getReadMetaData");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("resourceId", _resourceId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // This empty info object is returned for flag "9", unexpected flags, and flag "0" replies
        // with fewer than four properties.
        SyncMetaDataInfo syncMetaDataInfo = new SyncMetaDataInfo();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();

            if (flag.equals("0")) {
                // Four properties are scalars: flag, progress, firstReader and lastReader. With
                // fewer than four, the info is returned empty even on flag "0".
                if (size >= 4) {
                    syncMetaDataInfo.setProgress(so.getProperty("progress").toString());

                    String firstReader = so.getProperty("firstReader").toString();
                    // Absent reader values become "". progress is stored as received.
                    if (firstReader.equals("anyType{}")) {
                        firstReader = "";
                    }
                    syncMetaDataInfo.setFirstReader(firstReader);

                    String lastReader = so.getProperty("lastReader").toString();
                    if (lastReader.equals("anyType{}")) {
                        lastReader = "";
                    }
                    syncMetaDataInfo.setLastReader(lastReader);
                    List<EndorseItem> endorseItemList = new ArrayList<EndorseItem>();
                    // Entries are at indices 0 to size - 5, so the four scalars are taken to be
                    // last. With size 6 the entries are indices 0 and 1, and with size 4 the loop
                    // does not run.
                    for (int i = 0; i < size - 4; i++) {
                        SoapObject endorseObject = (SoapObject) so.getProperty(i);
                        // Built through setters on a no-argument EndorseItem instead of the long
                        // constructor used elsewhere, so fields not set here keep whatever
                        // EndorseItem starts with.
                        EndorseItem endorseItem = new EndorseItem();

                        endorseItem.setEndorseId(endorseObject.getProperty("endorseId").toString());

                        String txt = endorseObject.getProperty("txt").toString();
                        if (txt.equals("anyType{}")) {
                            txt = "";
                        }
                        endorseItem.setTxt(txt);


                        String paragraph = endorseObject.getProperty("paragraph").toString();
                        // Absent paragraph and sequence default to "0", as in the ranking methods.
                        if (paragraph.equals("anyType{}")) {
                            paragraph = "0";
                        }
                        endorseItem.setParagraph(paragraph);


                        String sequence = endorseObject.getProperty("sequence").toString();
                        if (sequence.equals("anyType{}")) {
                            sequence = "0";
                        }
                        endorseItem.setSequence(sequence);

                        // endorse is stored without normalization, and the user name comes from a
                        // field named endorseName.
                        endorseItem.setEndorse(endorseObject.getProperty("endorse").toString());
                        endorseItem.setMail(endorseObject.getProperty("mail").toString());
                        endorseItem.setUserName(endorseObject.getProperty("endorseName").toString());
                        endorseItem.setHeadUrl(endorseObject.getProperty("headUrl").toString());
                        // The time is stored as received, without CommonUtil.formatLongTime.
                        endorseItem.setTime(endorseObject.getProperty("time").toString());
                        endorseItem.setCommentNum(endorseObject.getProperty("commentNum").toString());

                        endorseItemList.add(endorseItem);
                        // The same list object is set on every pass, so it ends up holding all the
                        // entries. When there are no entries, the setter is never called.
                        syncMetaDataInfo.setEndorseItemList(endorseItemList);
                    }

                }
            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                syncMetaDataInfo = null;
            }


        } catch (Exception e) {

            // Any exception, including a missing scalar on flag "0", gives null.
            syncMetaDataInfo = null;
        }

        return syncMetaDataInfo;

    }

    /**
     * 备份资源
     * @param context
     * @param _mailId
     * @param _password
     * @param _resourceId
     * @return
     */
    public static BackupInfo backResource(Context context, String _mailId, String _password, String _resourceId, String _operation) {
        // The operation name is supplied by the caller. The reply carries an uploadUrl and a list
        // of resource ids.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), _operation);
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("resourceId", _resourceId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        // This object is returned for flag "9" and unexpected flags, with only the uploadUrl set.
        BackupInfo backupInfo = new BackupInfo();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();
            // uploadUrl is read and stored before the flag is checked, so it is set for every
            // flag. A reply without it throws, returns null, and skips the "9" login reset.
            String uploadUrl = so.getProperty("uploadUrl").toString();
            backupInfo.setUploadUrl(uploadUrl);

            if (flag.equals("0")) {

                List<String> resourceIdList = new ArrayList<String>();
                // Entries are indices 1 to size - 2, which skips the first and last properties.
                // With size 5 the ids come from indices 1, 2 and 3.
                for(int i = 1; i < size - 1; i++){
                    // Each entry is cast to SoapObject and only its resourceId is kept.
                    String resourceId = ((SoapObject)so.getProperty(i)).getProperty("resourceId").toString();
                    resourceIdList.add(resourceId);
                }
                backupInfo.setResourceIdList(resourceIdList);

            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                backupInfo = null;
            }

        } catch (Exception e) {

            backupInfo = null;
        }

        return backupInfo;
    }

    /**
     * 获得全部粉丝
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static List<HashMap<String, String>> getMyAllFans(Context context, String _mailId, String _password) {
        // Fetches every fan of the account in one call, with no paging.
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "getMyAllFans");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = HttpUtil.getHttpTransportSE(context);

        List<HashMap<String, String>> fanList = new ArrayList<HashMap<String, String>>();

        try {
            ht.call(null, envelope);
            SoapObject so = (SoapObject) envelope.getResponse();
            int size = so.getPropertyCount();
            String flag = so.getProperty("flag").toString();

            if (flag.equals("0")) {
                // Indices 0 to size - 2 are read, with the flag last.
                for (int i = 0; i < size - 1; i++) {
                    SoapObject fanObject = (SoapObject) so.getProperty(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The map key "name" holds fanUserName and the key "info" holds fanUserMail;
                    // callers must read these two literal keys.
                    String name = fanObject.getProperty("fanUserName").toString();
                    String info = fanObject.getProperty("fanUserMail").toString();
                    map.put("name", name);
                    map.put("info", info);
                    fanList.add(map);
                }
            } else if (flag.equals("9")) {

                SharedPreference.setHasLogin(context, false);
            } else if (flag.equals("8")) {

                // Flag "8" gives null; flag "9" clears the login state and returns the empty list.
                fanList = null;
            }

        } catch (Exception e) {

            fanList = null;
        }

        return fanList;
    }

    /**
     * 更新登出的时间
     * @param context
     * @param _mailId
     * @param _password
     * @return
     */
    public static String updateLogoutTime(Context context, String _mailId, String _password) {
        // Reports a logout to the server with the account's credentials. It returns the raw reply
        // or "8".
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "updateLogoutTime");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This stays "8" when the call or the cast fails.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) envelope.bodyIn;
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Sends the contacts for the account as one string, whose format is set by the caller. It
     * returns the raw reply or "8".
     */
    public static String uploadContact(Context context, String _mailId, String _password, String _contacts) {
        SoapObject request = new SoapObject(context.getString(R.string.namespace), "uploadContact");
        request.addProperty("mailId", _mailId);
        request.addProperty("password", _password);
        request.addProperty("contacts", _contacts);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE httpTransportSE = HttpUtil.getHttpTransportSE(context);
        // This default is returned if anything inside the try throws.
        String s = "8";
        try {
            httpTransportSE.call(null, envelope);
            SoapObject so = (SoapObject) (envelope.bodyIn);
            s = so.getProperty("return").toString();

        } catch (Exception e) {

        }
        return s;
    }
}
