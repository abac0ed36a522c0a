// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Conferences that hold just this device. Every positive number is an existing conference whose
 * uri is "[conf:" + number + "]"; Mtc_ConfCreateEx hands out new numbers from 800001 on. Results
 * are posted on the main looper as local broadcasts (see StandIn.post). Peers exist only through
 * notifications a test posts itself.
 */
public final class MtcConf {
    private static final String URI_PREFIX = "[conf:";
    private static final String URI_SUFFIX = "]";

    /** State bits of a participant: permitted video/audio, sending video/audio. */
    private static final int PERMIT_VIDEO = 0x1, PERMIT_AUDIO = 0x2, HAS_VIDEO = 0x4, HAS_AUDIO = 0x8;

    /** Conferences made by Mtc_ConfCreateEx, by number. */
    private static final Map<Integer, Conf> sCreated = new HashMap<>();
    /** Joined conferences, by handle. */
    private static final Map<Integer, Joined> sJoined = new HashMap<>();
    /** "confUri userUri" pairs declined through Mtc_ConfDeclineInvite. */
    private static final Set<String> sDeclined = new LinkedHashSet<>();
    private static int sNextNumber = 800001;
    private static int sNextHandle = 1;

    private static class Conf {
        int number;
        String title = "";
        boolean video = true;
        String options = "{}";
    }

    private static class Joined {
        int handle;
        Conf conf;
        String selfUri;
        String displayName;
        int role;
        int state;
        String screenUser = "";
        String videoCapture = "";
        String screenCapture = "";
        boolean cdn;
        int textsSent;
        int dataSent;
        final Set<String> invited = new LinkedHashSet<>();
        final Set<String> kicked = new LinkedHashSet<>();
        /** uri -> media (1 audio, 2 video) whose forwarding was stopped. */
        final Map<String, Integer> forbidden = new TreeMap<>();
        /** uri -> picture size asked for through MtcConfCmdRequestVideo. */
        final Map<String, Integer> requestedVideo = new TreeMap<>();
    }

    private MtcConf() {
    }

    /** Creates a conference; answers MtcConfCreateOkNotification {Uri, Number, Title, IsVideo}. */
    public static synchronized int Mtc_ConfCreateEx(long cookie, String title, boolean video, String options) {
        Conf conf = new Conf();
        conf.number = sNextNumber++;
        conf.title = title == null ? "" : title;
        conf.video = video;
        conf.options = options == null ? "{}" : options;
        sCreated.put(conf.number, conf);
        StandIn.post("MtcConfCreateOkNotification", describe(conf));
        return 0;
    }

    /** Answers MtcConfQueryOkNotification {Uri, Number, Title, IsVideo}, or QueryDidFail. */
    public static synchronized int Mtc_ConfQuery(long cookie, int number) {
        Conf conf = find(number);
        if (conf == null) {
            StandIn.post("MtcConfQueryDidFailNotification", failure(number, "no conference " + number));
        } else {
            StandIn.post("MtcConfQueryOkNotification", describe(conf));
        }
        return 0;
    }

    /**
     * Joins the conference at uri and returns its handle (-1 for a uri that names none); answers
     * MtcConfJoinOkNotification {Number, Id (the handle), Uri, ScreenUser, PartpLst: [this user]}.
     */
    public static synchronized int Mtc_ConfJoinEx(String uri, long cookie, String displayName, int role, String password) {
        Conf conf = find(numberOf(uri));
        if (conf == null) {
            return -1;
        }
        Joined joined = new Joined();
        joined.handle = sNextHandle++;
        joined.conf = conf;
        joined.selfUri = MtcUeDb.Mtc_UeDbGetAccountId();
        joined.displayName = displayName == null ? "" : displayName;
        joined.role = role;
        joined.state = PERMIT_VIDEO | PERMIT_AUDIO | HAS_AUDIO | (conf.video ? HAS_VIDEO : 0);
        sJoined.put(joined.handle, joined);

        JSONObject info = new JSONObject();
        try {
            JSONObject self = new JSONObject();
            self.put("MtcConfUserUriKey", joined.selfUri);
            self.put("MtcConfStateKey", joined.state);
            self.put("MtcConfRoleKey", joined.role);
            self.put("MtcConfDisplayNameKey", joined.displayName);
            info.put("MtcConfNumberKey", conf.number);
            info.put("MtcConfIdKey", joined.handle);
            info.put("MtcConfUriKey", uriOf(conf.number));
            info.put("MtcConfScreenUserKey", joined.screenUser);
            info.put("MtcConfPartpLstKey", new JSONArray().put(self));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StandIn.post("MtcConfJoinOkNotification", info);
        return joined.handle;
    }

    /** Leaves the conference; nothing is posted. */
    public static synchronized int Mtc_ConfLeave(int handle) {
        return sJoined.remove(handle) == null ? -1 : 0;
    }

    /** MtcConfCmdInviteUsers (array of uris), MtcConfCmdRequestVideo, MtcConfCmdStop/StartForward. */
    public static synchronized int Mtc_ConfCommand(int handle, String command, String json) {
        Joined joined = sJoined.get(handle);
        if (joined == null || command == null) {
            return -1;
        }
        try {
            if (command.equals("MtcConfCmdInviteUsers")) {
                JSONArray uris = new JSONArray(json);
                for (int i = 0; i < uris.length(); i++) {
                    joined.invited.add(uris.getString(i));
                }
            } else if (command.equals("MtcConfCmdRequestVideo")) {
                JSONObject obj = new JSONObject(json);
                joined.requestedVideo.put(obj.getString("MtcConfUserUriKey"), obj.optInt("MtcConfPictureSizeKey"));
            } else if (command.equals("MtcConfCmdStopForward") || command.equals("MtcConfCmdStartForward")) {
                JSONObject obj = new JSONObject(json);
                String uri = obj.getString("MtcConfUserUriKey");
                int media = obj.optInt("MtcConfMediaOptionKey");
                Integer old = joined.forbidden.get(uri);
                int now = old == null ? 0 : old;
                now = command.equals("MtcConfCmdStopForward") ? now | media : now & ~media;
                if (now == 0) {
                    joined.forbidden.remove(uri);
                } else {
                    joined.forbidden.put(uri, now);
                }
            } else {
                return -1;
            }
        } catch (JSONException e) {
            return -1;
        }
        return 0;
    }

    public static synchronized int Mtc_ConfInviteUser(int handle, String userUri) {
        Joined joined = sJoined.get(handle);
        if (joined == null || userUri == null) {
            return -1;
        }
        joined.invited.add(userUri);
        return 0;
    }

    public static synchronized int Mtc_ConfDeclineInvite(String confUri, String userUri) {
        if (numberOf(confUri) <= 0) {
            return -1;
        }
        sDeclined.add(confUri + " " + userUri);
        return 0;
    }

    public static synchronized int Mtc_ConfKickUser(int handle, String userUri) {
        Joined joined = sJoined.get(handle);
        if (joined == null || userUri == null) {
            return -1;
        }
        joined.invited.remove(userUri);
        joined.kicked.add(userUri);
        return 0;
    }

    /** media: 1 audio, 2 video. */
    public static synchronized int Mtc_ConfStartSend(int handle, int media) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.state |= sendBits(media);
        return 0;
    }

    public static synchronized int Mtc_ConfStopSend(int handle, int media) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.state &= ~sendBits(media);
        return 0;
    }

    public static synchronized int Mtc_ConfSetVideoCapture(int handle, String captureId) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.videoCapture = captureId == null ? "" : captureId;
        return 0;
    }

    public static synchronized int Mtc_ConfSetScreenCapture(int handle, String captureId) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.screenCapture = captureId == null ? "" : captureId;
        return 0;
    }

    public static synchronized int Mtc_ConfSetScreenUser(int handle, String userUri) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.screenUser = userUri == null ? "" : userUri;
        return 0;
    }

    public static synchronized int Mtc_ConfStartCdn(int handle) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.cdn = true;
        return 0;
    }

    public static synchronized int Mtc_ConfStopCdn(int handle) {
        Joined joined = sJoined.get(handle);
        if (joined == null) {
            return -1;
        }
        joined.cdn = false;
        return 0;
    }

    /**
     * Properties of a joined conference: "ScreenURI" (the screen user), "Title", "Uri", "Number",
     * "VideoCapture", "ScreenCapture", "Cdn" ("1"/"0"); "" for anything else.
     */
    public static synchronized String Mtc_ConfGetProp(int handle, String name) {
        Joined joined = sJoined.get(handle);
        if (joined == null || name == null) {
            return "";
        }
        switch (name) {
            case "ScreenURI":
                return joined.screenUser;
            case "Title":
                return joined.conf.title;
            case "Uri":
                return uriOf(joined.conf.number);
            case "Number":
                return String.valueOf(joined.conf.number);
            case "VideoCapture":
                return joined.videoCapture;
            case "ScreenCapture":
                return joined.screenCapture;
            case "Cdn":
                return joined.cdn ? "1" : "0";
            default:
                return "";
        }
    }

    /**
     * Plain text built from the conference state for MtcConfStsParticipant (about userUri),
     * MtcConfStsNetwork, MtcConfStsTransport and MtcConfStsConfig; "" for an unknown handle or type.
     */
    public static synchronized String Mtc_ConfGetStatistics(int handle, String type, String userUri) {
        Joined j = sJoined.get(handle);
        if (j == null || type == null) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        switch (type) {
            case "MtcConfStsParticipant":
                s.append("UserUri:\t").append(userUri).append('\n');
                if (userUri != null && userUri.equals(j.selfUri)) {
                    s.append("Self:\tyes\n");
                    s.append("DisplayName:\t").append(j.displayName).append('\n');
                    s.append("Role:\t").append(j.role).append('\n');
                    s.append("State:\t0x").append(Integer.toHexString(j.state)).append('\n');
                    s.append("Audio:\t").append(onOff(j.state, HAS_AUDIO)).append('\n');
                    s.append("Video:\t").append(onOff(j.state, HAS_VIDEO)).append('\n');
                } else {
                    s.append("Self:\tno\n");
                    s.append("Invited:\t").append(j.invited.contains(userUri) ? "yes" : "no").append('\n');
                    s.append("Kicked:\t").append(j.kicked.contains(userUri) ? "yes" : "no").append('\n');
                    s.append("Declined:\t").append(sDeclined.contains(uriOf(j.conf.number) + " " + userUri) ? "yes" : "no").append('\n');
                }
                Integer forbidden = j.forbidden.get(userUri);
                s.append("Forbidden media:\t").append(forbidden == null ? 0 : forbidden).append('\n');
                Integer size = j.requestedVideo.get(userUri);
                s.append("Requested video:\t").append(size == null ? "none" : String.valueOf(size)).append('\n');
                s.append("Screen user:\t").append(userUri != null && userUri.equals(j.screenUser) ? "yes" : "no");
                break;
            case "MtcConfStsNetwork":
                s.append("Handle:\t").append(j.handle).append('\n');
                s.append("Number:\t").append(j.conf.number).append('\n');
                s.append("Uri:\t").append(uriOf(j.conf.number)).append('\n');
                // This is a fixed 1 in this stub, however many users were invited, because no peer
                // ever joins here. The SDK reports the conference's real members and network.
                s.append("Participants:\t1\n");
                s.append("Network:\tlocal only");
                break;
            case "MtcConfStsTransport":
                s.append("Audio send:\t").append(onOff(j.state, HAS_AUDIO)).append('\n');
                s.append("Video send:\t").append(onOff(j.state, HAS_VIDEO)).append('\n');
                s.append("Video capture:\t").append(j.videoCapture).append('\n');
                s.append("Screen capture:\t").append(j.screenCapture).append('\n');
                s.append("CDN:\t").append(j.cdn ? "on" : "off").append('\n');
                s.append("Texts sent:\t").append(j.textsSent);
                s.append("\nData sent:\t").append(j.dataSent);
                break;
            case "MtcConfStsConfig":
                s.append("Title:\t").append(j.conf.title).append('\n');
                s.append("Video:\t").append(j.conf.video ? "yes" : "no").append('\n');
                s.append("Role:\t").append(j.role).append('\n');
                s.append("Screen user:\t").append(j.screenUser).append('\n');
                s.append("Invited:\t").append(j.invited).append('\n');
                s.append("Kicked:\t").append(j.kicked).append('\n');
                s.append("Options:\t").append(j.conf.options);
                break;
            default:
                return "";
        }
        return s.toString();
    }

    /** Sends a text to toUri; 0 for a joined handle, -1 otherwise. */
    public static synchronized int Mtc_ConfSendText(int handle, String toUri, String text) {
        Joined joined = sJoined.get(handle);
        if (joined == null || text == null) {
            return -1;
        }
        // In this stub the text goes nowhere: toUri is ignored, and only textsSent goes up, which
        // MtcConfStsTransport later reports. The SDK's send delivers the text to the conference
        // member.
        joined.textsSent++;
        return 0;
    }

    /** Conference data (a type and its content) to one member, or to all for a null uri. */
    public static synchronized int Mtc_ConfSendData(int handle, String toUri, String type, String content) {
        Joined joined = sJoined.get(handle);
        if (joined == null || type == null || content == null) {
            return -1;
        }
        // In this stub the data goes nowhere: toUri is ignored, and only dataSent goes up. The
        // SDK's send delivers the type and content to the member, or to every member for a null
        // uri.
        joined.dataSent++;
        return 0;
    }

    private static Conf find(int number) {
        if (number <= 0) {
            return null;
        }
        Conf conf = sCreated.get(number);
        if (conf == null) {
            // Any positive number names an existing conference, untitled and with video.
            conf = new Conf();
            conf.number = number;
            sCreated.put(number, conf);
        }
        return conf;
    }

    private static String uriOf(int number) {
        return URI_PREFIX + number + URI_SUFFIX;
    }

    /** The number in "[conf:123]", or -1. */
    private static int numberOf(String uri) {
        if (uri == null || !uri.startsWith(URI_PREFIX) || !uri.endsWith(URI_SUFFIX)) {
            return -1;
        }
        try {
            return Integer.parseInt(uri.substring(URI_PREFIX.length(), uri.length() - URI_SUFFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int sendBits(int media) {
        return ((media & 1) != 0 ? HAS_AUDIO : 0) | ((media & 2) != 0 ? HAS_VIDEO : 0);
    }

    private static String onOff(int state, int bit) {
        return (state & bit) != 0 ? "on" : "off";
    }

    private static JSONObject describe(Conf conf) {
        JSONObject info = new JSONObject();
        try {
            info.put("MtcConfUriKey", uriOf(conf.number));
            info.put("MtcConfNumberKey", conf.number);
            info.put("MtcConfTitleKey", conf.title);
            info.put("MtcConfIsVideoKey", conf.video);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    private static JSONObject failure(int number, String why) {
        JSONObject info = new JSONObject();
        try {
            info.put("MtcConfNumberKey", number);
            info.put("MtcConfReasonKey", 1);
            info.put("MtcConfReasonDetailKey", why);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
