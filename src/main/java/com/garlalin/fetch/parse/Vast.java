/*
 * Parses a VAST-style XML ad response in one pull-parser pass. Tracking URLs go to the database
 * through SQLHelper as they are read. Media, companion and quiz fields are gathered into locals,
 * then one media file is chosen by link speed and the ad is saved with parserToDB. A wrapper
 * response asks AdRequester to fetch the nested tag. Levels share state through the
 * "com.garlalin.fetch" preferences, where the depth-0 pass stores the ad id and an answer-node
 * name for deeper passes. A final stage checks format support, downloads the companion and media
 * files, and writes isAdAvailable, AdId and isAdLoading.
 */
package com.garlalin.fetch.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.parse.listener.AdTag;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.BaseTypeRequester;
import com.garlalin.fetch.util.Downloader;
import com.garlalin.fetch.util.NetworkUtil;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Vast implements ZParser {
    /**
     * Used for shared preferences, the SQLHelper singleton, the package name, the link speed
     * lookup and the Downloader.
     */
    private Context context = null;
    /**
     * Raw XML of one response level; parse reads it through a StringReader and never changes it.
     */
    private String response = null;

    /**
     * Only stores its arguments; all work happens in parse, which serves both the top-level
     * response and nested wrapper responses.
     */
    public Vast(Context context, String response) {
        this.context = context;
        this.response = response;
    }

    /**
     * Parses this response at nesting level adDepth, which is 0 for the top level, and returns
     * whether a playable ad is ready. It returns false early when a depth-0, non-wrapper response
     * yields no ad id. An exception during parsing, saving or the wrapper request is caught, and
     * the catch block then runs the same availability, download and cleanup steps on whatever was
     * gathered before the failure.
     */
    @Override
    public boolean parse(AdTag adTag, int adDepth) throws Exception {
        // Key for tracker and ad rows. At depth 0 it comes from the Ad element's first attribute;
        // deeper levels read it from the "wrapperAdId" preference, so nested trackers land on the
        // top-level ad. It stays 0 if neither source supplies a value.
        int adId = 0;

        SQLHelper sqLHelper = SQLHelper.getInstance(context);

        // Nested ad tag URL taken from VASTAdTagURI; it is set only together with isWrapper.
        String wrapperTag = null;

        String question = null;
        boolean isWrapper = false;

        String answer = null;
        String hint = null;

        String qaUrl = null;

        // Up to four quiz options taken from ADMETA_WNE_ANSWER_OP_1 to OP_4. Each matching correct
        // flag below is the string "true" or "false", or null when that option element never
        // appeared.
        String option1Text = null;
        String option2Text = null;
        String option3Text = null;
        String option4Text = null;

        String option1Correct = null;
        String option2Correct = null;
        String option3Correct = null;
        String option4Correct = null;

        String ctButton = null;

        String endCardURL = null;

        String mediaFileUrl = null;
        // Maps a lower-cased MIME type to a TreeMap from bitrate to URL, so bitrates stay sorted
        // ascending. A second MediaFile with the same type and bitrate replaces the earlier URL.
        HashMap<String, TreeMap<Integer, String>> mediaFiles = new HashMap<String, TreeMap<Integer, String>>();

        String clickUrl = null;

        String companionAdUrl = null;
        String companionClickThrough = null;
        // The outcome stored in the "isAdAvailable" preference and returned. It only becomes true
        // in the wrapper request stage or in the download stage at the end.
        boolean isAdAvailable = false;

        // Set once a NonLinearAds element has been seen. Impression, MediaFile and Tracking
        // elements later in the document are then ignored, while those before it are already
        // recorded.
        boolean hasNonlinearAd = false;

        // Set when any MediaFile has a type outside supportedMediaFileTypes. Together with an
        // empty mediaFiles map it triggers the "MediaSkipped" preference.
        boolean hasMediaSkipped = false;

        // Per-device cap read from the fcv element and passed to setTrackCount and parserToDB.
        int deviceCap = 0;

        // Result of parserToDB. It stays false if an exception happens before that call, and the
        // final stage then treats the ad as unavailable.
        boolean adFound = false;

        // Collects every Tracking event met after ZCustomTrackingEvents as event name to URL. The
        // whole object is saved to the "ZCustomTrackingEvents" preference when the document ends.
        JSONObject json = new JSONObject();

        // Custom event names that also get a database tracker row. Names not listed here are still
        // kept in the JSON object.
        Map<String, Tracker> trackers = new HashMap<String, Tracker>();
        trackers.put("BaseClose", Tracker.BASE_CLOSE);
        trackers.put("BaseView", Tracker.BASE_VIEW);
        trackers.put("ANSATTEMPT", Tracker.ANSWERS_ATTEMPT);
        trackers.put("TOTATTEMPT", Tracker.TOTAL_ATTEMPT);
        trackers.put("CORRANS", Tracker.CORRECT_ANSWERS);
        trackers.put("ADREADY", Tracker.AD_READY);

        // The list order is the preference order during media selection: a qualifying mp4 file
        // wins over 3gpp and webm. The type attribute is lower-cased before it is compared against
        // this list.
        List<String> supportedMediaFileTypes = new ArrayList<String>();
        supportedMediaFileTypes.add("video/mp4");
        supportedMediaFileTypes.add("video/3gpp");
        supportedMediaFileTypes.add("video/webm");

        try {
            // Upper bound on media bitrate during selection. The value -1 removes the bound, so
            // the highest bitrate of the first type with a URL is chosen.
            int linkSpeed = NetworkUtil.getLinkSpeed(context);
            MyLog.i("Fetcher/Vast", "linkSpeed : " + linkSpeed);

            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();

            xpp.setInput(new StringReader(response));
            int eventType = xpp.getEventType();
            String answerNodeValue = null;
            // Parsed from the ADMETA_WNE_ANSWER attribute and stored in preferences; this local
            // copy is only logged.
            int charCountToVerify = 0;

            // At depth 0, a stale answer-node name left by an earlier ad is removed. Deeper levels
            // load the ad id and answer-node name saved by the depth-0 pass. The empty default
            // means no answer node is looked for.
            if (adDepth <= 0) {
                SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("answerNode");
                editor.apply();
            } else {
                SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                adId = preferences.getInt("wrapperAdId", 0);
                answerNodeValue = preferences.getString("answerNode", "");
            }
            MyLog.d("Fetcher/Vast", "Start parsing - adId = " + adId);
            MyLog.d("Fetcher/Vast", "Start parsing - depth = " + adDepth);

            // Each handler below moves onto the element's text with next(), captures it, then
            // moves onto the closing tag, so the next() at the bottom of the loop moves past that
            // tag. The handlers run one after another in a single iteration, so a later handler
            // sees whatever event the earlier ones left current.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (xpp.getName() != null) {
                    // This match is case-sensitive, unlike most element checks here, and the flag
                    // stays set for the rest of this response.
                    if (xpp.getName().equals("NonLinearAds")) {
                        hasNonlinearAd = true;
                    }
                    if (xpp.getName().equalsIgnoreCase("Ad")) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG && adDepth == 0)
                        {
                            // Only the top-level pass takes the id from here. The first attribute
                            // must parse as an integer, or parseInt throws and control goes to the
                            // catch block. The id is saved as "wrapperAdId" for the nested passes.
                            adId = Integer.parseInt(xpp.getAttributeValue(0));
                            SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("wrapperAdId", adId);
                            editor.apply();

                            // The handlers below then run on the event reached after these two
                            // steps, still within the same iteration.
                            eventType = xpp.next(); // for VAST
                            eventType = xpp.next(); // for Wrapper
                        }
                    }

                    // The URI is accepted only when its text is non-empty. Setting isWrapper
                    // changes the end of parse: the nested tag is requested and this level's own
                    // download stage is skipped.
                    if (xpp.getName().equalsIgnoreCase("VASTAdTagURI")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            if (xpp.getText().length() > 0) {
                                wrapperTag = xpp.getText().trim();
                                if (wrapperTag.contains("%25zzappname%25")) {
                                    // The literal placeholder is replaced with this app's package
                                    // name before the URI is logged and used.
                                    wrapperTag = wrapperTag.replace("%25zzappname%25", context.getPackageName());
                                }
                                MyLog.d("Fetcher/Vast", "Wrapper URI is " + wrapperTag);

                                isWrapper = true;

                                SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("isWrapperAd", true);
                                editor.apply();
                            }
                            eventType = xpp.next();
                        }
                    }
                    // A later ClickThrough overwrites an earlier one, so the last non-empty value
                    // is the one saved.
                    if (xpp.getName().equalsIgnoreCase("clickthrough")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            if (xpp.getText().length() > 0) {
                                clickUrl = xpp.getText().trim();
                                MyLog.d("Fetcher/Vast", "ClickUrl: " + clickUrl);
                            }
                            eventType = xpp.next();
                        }
                    }
                    // This check does something only at nested levels where the depth-0 pass
                    // stored an answer-node name. The text of the element with that name, matched
                    // case-insensitively, becomes the URL-decoded answer.
                    if (answerNodeValue != null) {
                        if (answerNodeValue.trim().length() > 0) {
                            if (xpp.getName().equalsIgnoreCase(answerNodeValue)) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        answer = xpp.getText().trim();
                                        answer = URLDecoder.decode(answer);
                                        MyLog.d("Fetcher/Vast", "answer from answerNode: " + answer);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                        }
                    }
                    // Only start tags are handled, and the first attribute decides the kind. The
                    // value "IMP" stores an IMPRESSION_URL row. Any other value stores an
                    // IMPRESSION_TRACK_URL row that keeps that value. With no attribute, an
                    // IMPRESSION_TRACK_URL row is stored with an empty value.
                    if (xpp.getName().equalsIgnoreCase("Impression")
                            && !hasNonlinearAd) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getAttributeCount() > 0) {
                                String attributeValue = xpp.getAttributeValue(0);
                                if (attributeValue.equals("IMP")) {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            // Each tracker row carries the ad id, tracker kind
                                            // key, depth, an attribute value and the URL.
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_URL.getKey(), adDepth, attributeValue, url);
                                            MyLog.d("Fetcher/Vast", "ImpressionUrl : " + url);
                                        }
                                        eventType = xpp.next();
                                    }
                                } else {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_TRACK_URL.getKey(), adDepth, attributeValue, url);
                                            MyLog.d("Fetcher/Vast", "ImpressionTuuidUrl : " + url);
                                        }
                                        eventType = xpp.next();
                                    }
                                }
                            } else {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        MyLog.d("Fetcher/Vast", "ImpTrackTracking url : " + url);
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_TRACK_URL.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                        }
                    }

                    // Error URLs become ERRORS rows without a NonLinearAds or start-tag check.
                    if (xpp.getName().equalsIgnoreCase("Error")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            if (xpp.getText().length() > 0) {
                                String url = xpp.getText().trim();
                                MyLog.d("Fetcher/Vast", "ErrorTracking url : " + url);
                                sqLHelper.addingEventTrackersToDB(adId, Tracker.ERRORS.getKey(), adDepth, "", url);
                            }
                            eventType = xpp.next();
                        }
                    }

                    // ClickTracking URLs become CLICK_TRACKING rows for the current ad id and
                    // depth.
                    if (xpp.getName().equalsIgnoreCase("ClickTracking")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            if (xpp.getText().length() > 0) {
                                String url = xpp.getText().trim();
                                MyLog.d("Fetcher/Vast", "ClickTracking url : " + url);
                                sqLHelper.addingEventTrackersToDB(adId, Tracker.CLICK_TRACKING.getKey(), adDepth, "", url);
                            }
                            eventType = xpp.next();
                        }
                    }

                    String mediafileType;
                    String bitRate;
                    int attribCount;
                    // A MediaFile start tag is kept only if its type is in
                    // supportedMediaFileTypes. The attribute loop stops at an unsupported type, so
                    // that file's bitrate is not read and its URL is skipped. A kept file needs
                    // both a type and an integer bitrate attribute; if either is missing,
                    // toLowerCase or parseInt throws and the catch block takes over.
                    if (xpp.getName().equalsIgnoreCase("mediafile")
                            && !hasNonlinearAd) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            attribCount = xpp.getAttributeCount();
                            MyLog.d("Fetcher/Vast", "mediafile attribCount : " + attribCount);
                            mediafileType = null;
                            bitRate = null;
                            boolean hasMediaNotSupported = false;
                            for (int i = 0; i < attribCount; i++) {
                                String attributeName = xpp.getAttributeName(i);
                                if (attributeName.equalsIgnoreCase("type")) {
                                    mediafileType = xpp.getAttributeValue(i);
                                    if (!supportedMediaFileTypes.contains(mediafileType.toLowerCase())) {
                                        hasMediaNotSupported = true;
                                        hasMediaSkipped = true;
                                        break;
                                    }
                                } else if (attributeName.equalsIgnoreCase("bitrate")) {
                                    bitRate = xpp.getAttributeValue(i);
                                }
                            }

                            // The next() runs even for skipped files, so their URL text is
                            // consumed here and no other handler sees it.
                            eventType = xpp.next();
                            if (xpp.getText() != null) {
                                if (xpp.getText().length() > 0 && !hasMediaNotSupported) {
                                    String url = xpp.getText().trim();
                                    if (!mediaFiles.containsKey(mediafileType.toLowerCase())) {
                                        mediaFiles.put(mediafileType.toLowerCase(), new TreeMap<Integer, String>());
                                    }
                                    // Example: type="video/MP4" with bitrate="800" stores the URL
                                    // under mediaFiles["video/mp4"][800].
                                    mediaFiles.get(mediafileType.toLowerCase()).put(Integer.parseInt(bitRate), url);
                                    MyLog.d("Fetcher/Vast", "MediaFile : " + url);
                                }
                                eventType = xpp.next();
                            }
                        }
                    }

                    // The first attribute of a Tracking start tag names the event, and each
                    // recognised name stores its URL text as the matching tracker kind.
                    // Unrecognised names consume nothing here; the loop just moves on through
                    // their text.
                    if (xpp.getName().equalsIgnoreCase("Tracking")
                            && !hasNonlinearAd) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            String attributeValue = xpp.getAttributeValue(0);
                            // "Errors" is matched case-sensitively here and uses the same ERRORS
                            // kind as the Error element above.
                            if (attributeValue.equals("Errors")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.ERRORS.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            // Progress events need a second attribute that holds the offset. Only
                            // offsets of exactly 10, 15, 20 or 30 seconds in this hh:mm:ss.mmm
                            // form are stored. For example, offset="00:00:10.000" gives a
                            // TEN_SECONDS_PROGRESS row.
                            if (attributeValue.equals("progress")) {
                                if (xpp.getAttributeValue(1).equals("00:00:10.000")) {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.TEN_SECONDS_PROGRESS.getKey(), adDepth, "", url);
                                        }
                                        eventType = xpp.next();
                                    }
                                } else if (xpp.getAttributeValue(1).equals("00:00:15.000")) {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.FIFTEEN_SECONDS_PROGRESS.getKey(), adDepth, "", url);
                                        }
                                        eventType = xpp.next();
                                    }
                                } else if (xpp.getAttributeValue(1).equals("00:00:20.000")) {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.TWENTY_SECONDS_PROGRESS.getKey(), adDepth, "", url);
                                        }
                                        eventType = xpp.next();
                                    }
                                } else if (xpp.getAttributeValue(1).equals("00:00:30.000")) {
                                    eventType = xpp.next();
                                    if (xpp.getText() != null) {
                                        if (xpp.getText().length() > 0) {
                                            String url = xpp.getText().trim();
                                            sqLHelper.addingEventTrackersToDB(adId, Tracker.THIRTY_SECONDS_PROGRESS.getKey(), adDepth, "", url);
                                        }
                                        eventType = xpp.next();
                                    }
                                } else {
                                    // Any other offset is passed over and nothing is stored.
                                    eventType = xpp.next(); // for offset
                                    eventType = xpp.next(); // for offset url
                                }
                            }
                            // The remaining checks are separate if statements, but at most one can
                            // match, because they all test the single attribute value read above.
                            if (attributeValue.equals("close")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.CLOSE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("acceptInvitation")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.ACCEPT_INVITATION.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("collapse")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.COLLAPSE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("expand")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.EXPAND.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("fullscreen")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.FULL_SCREEN.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("resume")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.RESUME.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("rewind")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.REWIND.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("pause")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.PAUSE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("unmute")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.UNMUTE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("mute")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.MUTE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("midpoint")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.MID_POINT.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("firstQuartile")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.FIRST_QUARTILE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("thirdQuartile")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.THIRD_QUARTILE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("complete")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.COMPLETE.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            if (attributeValue.equals("start")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.START.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                            // creativeView is the last recognised name; any other event name
                            // stores nothing.
                            if (attributeValue.equals("creativeView")) {
                                eventType = xpp.next();
                                if (xpp.getText() != null) {
                                    if (xpp.getText().length() > 0) {
                                        String url = xpp.getText().trim();
                                        sqLHelper.addingEventTrackersToDB(adId, Tracker.CREATIVE_VIEW.getKey(), adDepth, "", url);
                                    }
                                    eventType = xpp.next();
                                }
                            }
                        }
                    }

                    // <StaticResource>
                    if (xpp.getName().equalsIgnoreCase("StaticResource")) {
                        // The companion image URL. A non-empty value makes the final stage
                        // download it before the ad can count as available.
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            // Get the text value
                            if (xpp.getText().length() > 0) {
                                companionAdUrl = xpp.getText().trim();
                                MyLog.d("Fetcher/Vast", "Companion Ad URL : " + companionAdUrl);
                            }
                            eventType = xpp.next();
                        }
                    }
                    // The companion click URL is saved only through parserToDB.
                    if (xpp.getName().equalsIgnoreCase("CompanionClickThrough")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            // Get the text value
                            if (xpp.getText().length() > 0) {
                                companionClickThrough = xpp.getText().trim();
                                MyLog.d("Fetcher/Vast", "Companion Click through : " + companionClickThrough);
                            }
                            eventType = xpp.next();
                        }
                    }
                    // The fcv text must be an integer, and 0 means use the publisher-wide
                    // "deviceCap" preference, which defaults to 0. The cap is written at once
                    // under the current ad id, so the Ad element must come before fcv for the cap
                    // to belong to that ad.
                    if (xpp.getName().equalsIgnoreCase("fcv")) {
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            // Get the text value
                            if (xpp.getText().length() > 0) {
                                deviceCap = Integer.parseInt(xpp.getText().trim());
                                if (deviceCap == 0) {
                                    SharedPreferences preference = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
                                    deviceCap = preference.getInt("deviceCap", 0);
                                }
                                sqLHelper.setTrackCount(adId, deviceCap);
                            }
                            eventType = xpp.next();
                        }
                    }

                    // <CP_AD_META>
                    if (xpp.getName().equalsIgnoreCase("CP_AD_META")) {
                        // The text is parsed further only when it starts with "<AdProperties>",
                        // which happens when that markup arrives as character data, for example
                        // inside a CDATA section or as escaped markup. Either way the outer parser
                        // then moves onto the closing tag.
                        eventType = xpp.next();
                        if (xpp.getText() != null) {
                            // Get the text value
                            if (xpp.getText().length() > 0) {
                                String adMetaText = xpp.getText().trim();
                                // <AdProperties>
                                if (adMetaText != null && adMetaText.length() > 0 && adMetaText.startsWith("<AdProperties>")) {
                                    // A second pull parser walks the embedded AdProperties
                                    // document, and all quiz fields come from it. Every text value
                                    // is decoded with the one-argument URLDecoder.decode, which
                                    // uses the platform default charset and turns "+" into a
                                    // space.
                                    XmlPullParser zAdProperties = XmlPullParserFactory.newInstance().newPullParser();

                                    zAdProperties.setInput(new StringReader(adMetaText));
                                    int eventType1 = zAdProperties.getEventType();
                                    while (eventType1 != XmlPullParser.END_DOCUMENT) {
                                        if (zAdProperties.getName() != null) {

                                            if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_QUESTION")) {
                                                eventType1 = zAdProperties.next();
                                                if (zAdProperties.getText() != null) {
                                                    // Get the text value
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        question = zAdProperties.getText().trim();
                                                        question = URLDecoder.decode(question);
                                                    }
                                                    eventType1 = zAdProperties.next();
                                                }
                                            }
                                            if (zAdProperties.getName().equalsIgnoreCase(
                                                    "ADMETA_WNE_ANSWER")) {

                                                // Only the first attribute is examined.
                                                // charCountToVerify stores an integer in
                                                // preferences; a bad number is logged and ignored.
                                                // answerNode="true" marks the answer text as the
                                                // name of another element that holds the real
                                                // answer.
                                                int attribAnswerCount = zAdProperties.getAttributeCount();

                                                // Set when the answer text names the node that holds the answer
                                                boolean isAnswerNode = false;

                                                String attributeName = null;
                                                if (attribAnswerCount > 0)
                                                    attributeName = zAdProperties.getAttributeName(0);
                                                else
                                                    attributeName = "";


                                                if (attributeName.equals("charCountToVerify")) {
                                                    if (zAdProperties.getAttributeValue(0) != null && zAdProperties.getAttributeValue(0).trim().length() > 0) {
                                                        try {
                                                            String attributeValue = zAdProperties.getAttributeValue(0);
                                                            // The value is trimmed before parsing, so " 4 " is
                                                            // stored as 4.
                                                            charCountToVerify = Integer.parseInt(attributeValue.trim());
                                                            MyLog.d("Fetcher/Vast", "charCountToVerify - " + charCountToVerify);

                                                            SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putInt("charCountToVerify", charCountToVerify);
                                                            editor.apply();
                                                        } catch (Exception e) {
                                                            MyLog.e("Fetcher/Vast", "Exception in charCountToVerify parsing - " + e.getMessage());
                                                        }
                                                    }
                                                } else if (attributeName.equals("answerNode")) {
                                                    if (zAdProperties.getAttributeValue(0) != null && zAdProperties.getAttributeValue(0).trim().length() > 0) {
                                                        try {
                                                            String attribValue = zAdProperties.getAttributeValue(0).trim();
                                                            MyLog.d("Fetcher/Vast", "answerNodeValue - " + attribValue);

                                                            // The previous name is removed first; the answer
                                                            // text handled below then stores the new one.
                                                            if (attribValue.equalsIgnoreCase("true")) {
                                                                isAnswerNode = true;
                                                                SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                                                SharedPreferences.Editor editor = preferences.edit();
                                                                editor.remove("answerNode");
                                                                editor.apply();
                                                            }
                                                        } catch (Exception e) {
                                                            MyLog.e("Fetcher/Vast", "Exception in answerNode parsing - " + e.getMessage());
                                                        }
                                                    }
                                                }
                                                // The event after the answer start tag decides its
                                                // shape: TEXT means a plain answer, and anything
                                                // else means option elements follow. Whitespace
                                                // between tags is also TEXT, so options are
                                                // recognised only when OP_1 follows the opening tag
                                                // directly.
                                                int eventAfterAnswer = zAdProperties.next();
                                                Log.d("Fetcher/Vast", "Parsing Options - False");
                                                Log.d("Fetcher/Vast", "value of constant - " + eventAfterAnswer);
                                                if (eventAfterAnswer != XmlPullParser.TEXT) {

                                                    Log.d("Fetcher/Vast", "Parsing Options - TRUE");

                                                    // Options must appear in order OP_1 to OP_4, because
                                                    // each check runs once against the current event. A
                                                    // first attribute equal to "true" in any case marks
                                                    // the option correct. After the text, the extra
                                                    // next() moves from the closing tag onto the next
                                                    // option's start tag. Example: OP_1 correct="true"
                                                    // with text Paris, then OP_2 with text Rome, gives
                                                    // option1Correct "true", option1Text "Paris",
                                                    // option2Correct "false" and option2Text "Rome".
                                                    if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_1")) {
                                                        Log.d("Fetcher/Vast", "option 1 - ADMETA_WNE_ANSWER_OP_1");
                                                        if (zAdProperties.getAttributeCount() > 0 && zAdProperties.getAttributeValue(0).equalsIgnoreCase("true"))
                                                            option1Correct = "true";
                                                        else
                                                            option1Correct = "false";

                                                        eventType1 = zAdProperties.next();
                                                        if (zAdProperties.getText() != null) {
                                                            // Get the text value
                                                            if (zAdProperties.getText()
                                                                    .length() > 0) {
                                                                option1Text = zAdProperties.getText().trim();
                                                                option1Text = URLDecoder.decode(option1Text);
                                                            }
                                                            eventType1 = zAdProperties.next();
                                                        }
                                                        eventType1 = zAdProperties.next();
                                                    }
                                                    if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_2")) {
                                                        Log.d("Fetcher/Vast", "option 2 - ADMETA_WNE_ANSWER_OP_2");
                                                        if (zAdProperties.getAttributeCount() > 0 && zAdProperties.getAttributeValue(0).equalsIgnoreCase("true"))
                                                            option2Correct = "true";
                                                        else
                                                            option2Correct = "false";

                                                        eventType1 = zAdProperties.next();
                                                        if (zAdProperties.getText() != null) {
                                                            // Get the text value
                                                            if (zAdProperties.getText()
                                                                    .length() > 0) {
                                                                option2Text = zAdProperties.getText().trim();
                                                                option2Text = URLDecoder.decode(option2Text);
                                                            }
                                                            eventType1 = zAdProperties.next();
                                                        }
                                                        eventType1 = zAdProperties.next();
                                                    }
                                                    if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_3")) {
                                                        Log.d("Fetcher/Vast", "option 3 - ADMETA_WNE_ANSWER_OP_3");
                                                        if (zAdProperties.getAttributeCount() > 0 && zAdProperties.getAttributeValue(0).equalsIgnoreCase("true"))
                                                            option3Correct = "true";
                                                        else
                                                            option3Correct = "false";

                                                        eventType1 = zAdProperties.next();
                                                        if (zAdProperties.getText() != null) {
                                                            // Get the text value
                                                            if (zAdProperties.getText()
                                                                    .length() > 0) {
                                                                option3Text = zAdProperties.getText().trim();
                                                                option3Text = URLDecoder.decode(option3Text);
                                                            }
                                                            eventType1 = zAdProperties.next();
                                                        }
                                                        eventType1 = zAdProperties.next();
                                                    }
                                                    // OP_4 takes no extra next(), so its closing tag
                                                    // stays current for the loop's own next().
                                                    if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_4")) {
                                                        Log.d("Fetcher/Vast", "option 4 - ADMETA_WNE_ANSWER_OP_4");
                                                        if (zAdProperties.getAttributeCount() > 0 && zAdProperties.getAttributeValue(0).equalsIgnoreCase("true"))
                                                            option4Correct = "true";
                                                        else
                                                            option4Correct = "false";

                                                        eventType1 = zAdProperties.next();
                                                        if (zAdProperties.getText() != null) {
                                                            // Get the text value
                                                            if (zAdProperties.getText()
                                                                    .length() > 0) {
                                                                option4Text = zAdProperties.getText().trim();
                                                                option4Text = URLDecoder.decode(option4Text);
                                                            }
                                                            eventType1 = zAdProperties.next();
                                                        }
                                                    }
                                                } else if (zAdProperties.getText() != null) {
                                                    // Get the text value

                                                    Log.d("Fetcher/Vast", "zQAP.getText() - " + zAdProperties.getText());

                                                    // With answerNode set, this text is not the answer.
                                                    // It is an element name saved under "answerNode",
                                                    // and the nested pass looks for that element.
                                                    // Otherwise the text becomes the URL-decoded answer.
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        if (!isAnswerNode) {
                                                            answer = zAdProperties.getText()
                                                                    .trim();
                                                            answer = URLDecoder.decode(answer);
                                                        } else {
                                                            MyLog.d("Fetcher/Vast", "answerNode Text - " + zAdProperties.getText().trim());

                                                            SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putString("answerNode", zAdProperties.getText().trim());
                                                            editor.apply();
                                                        }
                                                    }
                                                    Log.d("Fetcher/Vast", "answer - " + answer);

                                                    eventType1 = zAdProperties.next();
                                                }
                                            }

                                            // Hint, end-card URL, QA URL and call-to-action button
                                            // text follow the same read-and-decode pattern, and a
                                            // later duplicate overwrites an earlier value.
                                            if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_HINT")) {
                                                eventType1 = zAdProperties.next();
                                                if (zAdProperties.getText() != null) {
                                                    // Get the text value
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        hint = zAdProperties.getText()
                                                                .trim();
                                                        hint = URLDecoder.decode(hint);
                                                    }
                                                    eventType1 = zAdProperties.next();
                                                }
                                            }
                                            if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_ENDCARD_URL")) {
                                                eventType1 = zAdProperties.next();
                                                if (zAdProperties.getText() != null) {
                                                    // Get the text value
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        endCardURL = zAdProperties.getText()
                                                                .trim();
                                                        endCardURL = URLDecoder.decode(endCardURL);
                                                    }
                                                    eventType1 = zAdProperties.next();
                                                }
                                            }
                                            if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_QA_URL")) {
                                                eventType1 = zAdProperties.next();
                                                if (zAdProperties.getText() != null) {
                                                    // Get the text value
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        qaUrl = zAdProperties.getText().trim();
                                                        qaUrl = URLDecoder.decode(qaUrl);
                                                    }
                                                    eventType1 = zAdProperties.next();
                                                }
                                            }
                                            if (zAdProperties.getName().equalsIgnoreCase("ADMETA_WNE_CTURL_BUTTON")) {
                                                eventType1 = zAdProperties.next();
                                                if (zAdProperties.getText() != null) {
                                                    // Get the text value
                                                    if (zAdProperties.getText()
                                                            .length() > 0) {
                                                        ctButton = zAdProperties.getText()
                                                                .trim();
                                                        ctButton = URLDecoder.decode(ctButton);
                                                    }
                                                    eventType1 = zAdProperties.next();
                                                }
                                            }
                                        }
                                        // Advances the embedded parser once per iteration;
                                        // together with the handlers' own next() calls, this walks
                                        // it to END_DOCUMENT.
                                        eventType1 = zAdProperties.next();
                                    }
                                    // Moves the outer parser onto the CP_AD_META closing tag.
                                    eventType = xpp.next();
                                } else {
                                    eventType = xpp.next();
                                }
                            } else
                                eventType = xpp.next();

                        }
                    }
                    // The name check is case-sensitive. The inner loop consumes the rest of the
                    // whole document, not only this element. Each later Tracking start tag is read
                    // with its event attribute and nextText, added to the JSON object, and also
                    // stored as a tracker when its name is in the trackers map. The JSON is saved
                    // at END_DOCUMENT, so the handlers above see nothing after this element.
                    if (xpp.getName().equals("ZCustomTrackingEvents")) {
                        String eventName;
                        String nodeValue;

                        while (true) {
                            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                                SharedPreferences preference = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putString("ZCustomTrackingEvents", json.toString());
                                editor.apply();


                                Log.d("Fetcher/Vast", "ZCustomTrackingEvents object => " + json);
                                break;
                            } else if (xpp.getEventType() == XmlPullParser.START_TAG
                                    && xpp.getName().equals("Tracking")) {
                                eventName = xpp.getAttributeValue(null, "event");
                                // nextText returns the element's text and leaves the parser on its
                                // closing tag, which the xpp.next() below moves past.
                                nodeValue = xpp.nextText();

                                Log.d("Fetcher/Vast", "eventName " + eventName);
                                Log.d("Fetcher/Vast", "Node Value " + nodeValue);

                                // A failing database insert is printed and skipped, so the event
                                // still reaches the JSON object.
                                try {
                                    for (String key : trackers.keySet()) {
                                        if (eventName.equals(key)) {
                                            sqLHelper.addingEventTrackersToDB(adId, trackers.get(key).getKey(), adDepth, "", nodeValue);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                json.put(eventName, nodeValue);
                            }
                            xpp.next();
                        }
                    }
                }

                // Moves past whatever event the handlers left current.
                eventType = xpp.next();
            }

            // A top-level, non-wrapper response with no ad id has nothing to save. The loading
            // flag is cleared, isAdAvailable (still false) and AdId 0 are stored, and parse
            // returns false without selecting media or writing ad rows.
            if (adId == 0 && adDepth == 0 && !isWrapper) {
                SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                if (adId > 0) {
                    MyLog.i("Fetcher/Vast", "Ad not available - clearing inserted trackers");
                    sqLHelper.clearEventTrackers(new String[]{String.valueOf(adId)});
                    adId = 0;
                }

                editor.putBoolean("isAdLoading", false);
                editor.putBoolean("isAdAvailable", isAdAvailable);
                editor.putInt("AdId", adId);
                editor.apply();

                if (isWrapper)
                    AdRequester.getInstance(context, adTag, false).resetTag();


                MyLog.i("Fetcher/Vast", "ParseResponse - adId = " + adId);
                MyLog.i("Fetcher/Vast", "ParseResponse - question = " + question);
                MyLog.i("Fetcher/Vast", "ParseResponse - answer = " + answer);
                return false;
            }

            boolean shouldDownload = false;
            if (adId != 0)
                shouldDownload = sqLHelper.isNewEntry(adId, adDepth);

            // First pass of media choice: types go in supportedMediaFileTypes order and bitrates
            // from highest down. The first non-blank URL whose bitrate is below linkSpeed is
            // taken, or any bitrate when linkSpeed is -1. Example: linkSpeed 1500 with video/mp4
            // bitrates {500, 1000, 2000} skips 2000 and picks 1000.
            for (int i = 0; i < supportedMediaFileTypes.size(); i++) {
                if (mediaFiles.containsKey(supportedMediaFileTypes.get(i))) {
                    TreeMap<Integer, String> bitRates = mediaFiles.get(supportedMediaFileTypes.get(i));
                    Set<Integer> bitRateSet = bitRates.keySet();
                    // The keys are copied to an array so the loop can walk the ascending order
                    // backwards.
                    Integer[] bitRateArray = bitRateSet
                            .toArray(new Integer[bitRateSet.size()]);
                    for (int j = bitRateArray.length - 1; j >= 0; j--) {
                        // A bitrate equal to the link speed is skipped as well.
                        if (linkSpeed != -1 && !(bitRateArray[j] < linkSpeed))
                            continue;
                        String url = bitRates.get(bitRateArray[j]);
                        if (url != null && url.trim().length() > 0) {
                            MyLog.i("Fetcher/Vast",
                                    "Choosing - mediaFileType = " + supportedMediaFileTypes.get(i) + " : bitRate = " + bitRateArray[j]);
                            mediaFileUrl = url;
                            break;
                        }
                    }
                    if (mediaFileUrl != null)
                        break;
                }
            }

            // Fallback if link speed is not eligible
            if (mediaFileUrl == null) {
                // Fallback when no bitrate is below the link speed: take the lowest bitrate of the
                // first type that has a non-blank URL. With linkSpeed 400 and the bitrates above,
                // 500 is chosen.
                for (int i = 0; i < supportedMediaFileTypes.size(); i++) {
                    if (mediaFiles.containsKey(supportedMediaFileTypes.get(i))) {
                        TreeMap<Integer, String> bitRates = mediaFiles.get(supportedMediaFileTypes.get(i));
                        Object[] bitRateArray = bitRates.keySet().toArray();
                        for (int j = 0; j < bitRateArray.length; j++) {
                            String url = bitRates.get(bitRateArray[j]);
                            if (url != null && url.trim().length() > 0) {
                                MyLog.i("Fetcher/Vast",
                                        "Choosing - mediaFileType = " + supportedMediaFileTypes.get(i) + " : bitRate = " + bitRateArray[j]);
                                mediaFileUrl = url;
                                break;
                            }
                        }

                        // If media is found then break
                        if (mediaFileUrl != null)
                            break;
                    }
                }
            }

            // Reset before the wrapper stage; for a non-wrapper ad the final stage decides the
            // value.
            isAdAvailable = false;

            SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // MediaSkipped records an ad whose every MediaFile had an unsupported type, so no
            // media at all was collected.
            if (mediaFileUrl == null && mediaFiles.size() == 0 && hasMediaSkipped)
                editor.putInt("MediaSkipped", adId);

            // The URL is stored even when null. A null value passed to putString removes the key,
            // so reading it back gives the getString default.
            editor.putString("mediaFileUrl", mediaFileUrl);

            // The answer becomes a non-null string. A non-blank answer means any answer-node
            // lookup is finished, so the stored name is removed.
            if (answer == null) {
                answer = "";
            } else {
                if (answer.trim().length() > 0) {
                    editor.remove("answerNode");
                } else {
                    answer = "";
                }
            }
            editor.apply();


            MyLog.d("Fetcher/Vast", "After parsing - adId = " + adId);
            MyLog.d("Fetcher/Vast", "After parsing - isWrapper = " + isWrapper);
            MyLog.d("Fetcher/Vast", "After parsing - depth = " + adDepth);
            MyLog.d("Fetcher/Vast", "After parsing - shouldDownload = " + shouldDownload);

            MyLog.i("Fetcher/Vast", "After parsing - mediaFileUrl = "
                    + mediaFileUrl);

            // A copy of the selected remote URL. The download stage does not overwrite it, unlike
            // "mediaFileUrl".
            editor.putString("mediaFileUrlForWebView", mediaFileUrl);
            editor.apply();

            // Saves the ad and quiz fields for this ad id and depth. Its boolean result gates the
            // whole final stage.
            adFound = sqLHelper.parserToDB(adId, mediaFileUrl, clickUrl, deviceCap, companionAdUrl, companionClickThrough, question, hint, option1Text, option1Correct, option2Text, option2Correct, option3Text, option3Correct, option4Text, option4Correct, answer, endCardURL, ctButton, adDepth, qaUrl);

            MyLog.d("Fetcher/Vast", "After DB updation - adId = "+ adId);
            MyLog.d("Fetcher/Vast", "After DB updation - question = "+ question);
            MyLog.d("Fetcher/Vast", "After DB updation - answer = "+ answer);

            // For a wrapper, AdRequester fetches the nested tag. Success is judged by reading
            // "mediaFileUrl" back from preferences, where an empty or missing value means no ad.
            // At depth 0, a failure is recorded as "No3rdPartyAd" for this ad id. resetTag runs
            // whether or not the request succeeded.
            if (isWrapper) {
                AdRequester adRequester = AdRequester.getInstance(context, adTag, false);
                adRequester.setWrapperTag(wrapperTag);
                boolean requested = adRequester.request();

                if (requested) {
                    mediaFileUrl = preferences.getString("mediaFileUrl", "");

                    if (mediaFileUrl.length() == 0) {
                        if (adDepth == 0) {
                            editor.putInt("No3rdPartyAd", adId);
                            editor.apply();
                        }
                        isAdAvailable = false;
                    } else {
                        isAdAvailable = true;
                    }
                } else {
                    if (adDepth == 0) {
                        editor.putInt("No3rdPartyAd", adId);
                        editor.apply();
                    }
                    isAdAvailable = false;
                }
                adRequester.resetTag();
            }

            MyLog.d("Fetcher/Vast", "After Wrapper execution - isAdAvailable = "+ isAdAvailable);

        } catch (Exception e) {
            // Failure path: the values gathered before the exception go through the same
            // availability, download and cleanup steps as the normal end of parse, so isAdLoading
            // is cleared and AdId is written here too.
            MyLog.i("Fetcher/Vast", "Exception in Vast Parser Class: "+ e.getMessage());
            e.printStackTrace();

            SharedPreferences preferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Only an ad that got through parserToDB can become available; otherwise its trackers
            // are cleared below.
            if (adFound) {

                MyLog.i("Fetcher/Vast", "adId = "+ adId);
                MyLog.i("Fetcher/Vast", "DefaultManager.companionAdUrl = "+ companionAdUrl);
                MyLog.i("Fetcher/Vast", "mediaFileUrl = "+ mediaFileUrl);
                MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

                Downloader downloader = new Downloader(this.context);

                String hasFormatSupport;
                // Wrappers skip this block and keep whatever isAdAvailable held when the exception
                // occurred.
                if (!isWrapper) {
                    // Ask the tag whether it supports this ad format
                    boolean formatSupported = true;
                    if (mediaFileUrl != null && mediaFileUrl.length() > 0 && adTag != null) {
                        try {
                            // Count the answer options that were provided
                            int optionCount = 0;
                            String options[] = new String[]{ option1Text, option2Text, option3Text, option4Text };
                            for (int i = 0; i < options.length; i++) {
                                if (options[i] != null) {
                                    optionCount += 1;
                                }
                            }

                            // The third argument is true when at least two option texts were read.
                            // A supported format triggers onAdOpportunityExists.
                            formatSupported = adTag.isFormatSupported(question, answer, (optionCount >= 2));
                            MyLog.d("Fetcher/Vast", "hasFormatSupport = " + formatSupported);
                            if (formatSupported) {
                                adTag.onAdOpportunityExists();
                            } else {
                                // Set isAdAvailable to false
                                isAdAvailable = false;
                            }
                        } catch (Exception e1) {
                            MyLog.e("Fetcher/Vast", "Exception in adTagParserListener callback - "+ e1.getMessage());
                            // A listener failure leaves formatSupported true, so the failure alone
                            // does not rule the ad out.
                            formatSupported = true;
                            isAdAvailable = false;
                        }
                    }
                    hasFormatSupport = String.valueOf(formatSupported);

                    MyLog.i("Fetcher/Vast", "hasFormatSupport = "+ hasFormatSupport);

                    // Without a companion ad there is nothing to download for it
                    if (companionAdUrl == null || companionAdUrl.length() == 0)
                        isAdAvailable = true;

                    MyLog.i("Fetcher/Vast", "companionAdUrl = "+ companionAdUrl);

                    // isAdAvailable is false here only when a companion URL exists. The ad then
                    // becomes available only if the companion downloads, and its local path is
                    // saved for this ad id.
                    if (!isAdAvailable && downloader.downloadFile(companionAdUrl)) {
                        sqLHelper.companionURLPathToDB(downloader.getDownloadPath(), adId);
                        isAdAvailable = true;
                    } else if (!isAdAvailable) {
                        MyLog.i("Fetcher/Vast", companionAdUrl +" not downloaded");
                        isAdAvailable = false;
                    }

                    MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

                    if (mediaFileUrl == null || mediaFileUrl.length() == 0 || !formatSupported)
                        isAdAvailable = false;

                    MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

                    if (isAdAvailable) {
                        editor.putString("adMediaFileUrl", mediaFileUrl);
                        editor.apply();
                    }

                    // The media download starts only when the ad is still available, because the
                    // || stops at the first true operand. A failed download is recorded as
                    // MediaTimeout or NoMedia.
                    if (!isAdAvailable || !downloader.downloadFile(mediaFileUrl)) {
                        MyLog.i("Fetcher/Vast", mediaFileUrl +" not downloaded");
                        MyLog.i("Fetcher/Vast", "hasFormatSupport = "+ hasFormatSupport);

                        MyLog.i("Fetcher/Vast", "Ad not available");
                        if (isAdAvailable) {
                            int responseCode = downloader.getResponseCode();
                            if (downloader.isResultedInException() || BaseTypeRequester.timeoutResponseCodes.contains(responseCode))
                                editor.putInt("MediaTimeout", adId);
                            else
                                editor.putInt("NoMedia", adId);

                        }

                        isAdAvailable = false;
                    } else {
                        MyLog.i("Fetcher/Vast", mediaFileUrl +" downloaded");
                        sqLHelper.downloaderToDB(downloader.getDownloadPath(), adId);
                        editor.putString("mediaFileUrl", downloader.getDownloadPath());
                    }
                    MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);
                }
            } else {
                isAdAvailable = false;
            }
            // An unavailable ad loses the tracker rows inserted while parsing, and 0 is stored as
            // AdId.
            if (!isAdAvailable && adId > 0) {
                MyLog.i("Fetcher/Vast", "Ad not available - clearing inserted trackers");
                sqLHelper.clearEventTrackers(new String[]{ String.valueOf(adId) });
                adId = 0;
            }

            editor.putBoolean("isAdLoading", false);
            editor.putBoolean("isAdAvailable", isAdAvailable);
            editor.putInt("AdId", adId);
            editor.apply();

            if (isWrapper)
                AdRequester.getInstance(context, adTag, false).resetTag();

            MyLog.i("Fetcher/Vast", "ParseResponse - adId = " + adId);
            MyLog.i("Fetcher/Vast", "ParseResponse - question = " + question);

            MyLog.i("Fetcher/Vast", "ParseResponse - answer = " + answer);

            return isAdAvailable;
        }

        // Normal end of parse, reached when the try block finishes without an exception.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).edit();

        String hasFormatSupport;
        // When parserToDB reported no ad, the ad ends unavailable and its trackers are cleared
        // below.
        if (adFound) {
            MyLog.i("Fetcher/Vast", "adId = "+ adId);
            MyLog.i("Fetcher/Vast", "DefaultManager.companionAdUrl = "+ companionAdUrl);
            MyLog.i("Fetcher/Vast", "mediaFileUrl = "+ mediaFileUrl);
            MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

            Downloader downloader = new Downloader(this.context);

            // Only non-wrapper responses are checked and downloaded here. A wrapper's
            // isAdAvailable comes from the nested request made inside the try block.
            if (!isWrapper) {
                // Ask the tag whether it supports this ad format
                boolean formatSupported = true;
                // The ad tag is asked about the format only when a media URL was chosen. The third
                // argument is true when at least two option texts exist; for example, OP_1 and
                // OP_3 present gives optionCount 2. A supported format triggers
                // onAdOpportunityExists.
                if (mediaFileUrl != null && mediaFileUrl.length() > 0 && adTag != null) {
                    try {
                        // Count the answer options that were provided
                        int optionCount = 0;
                        String options[] = new String[]{ option1Text, option2Text, option3Text, option4Text };
                        for (int i = 0; i < options.length; i++) {
                            if (options[i] != null) {
                                optionCount += 1;
                            }
                        }

                        formatSupported = adTag.isFormatSupported(question, answer, (optionCount >= 2));
                        MyLog.d("Fetcher/Vast", "hasFormatSupport = " + formatSupported);
                        if (formatSupported) {
                            adTag.onAdOpportunityExists();
                        } else {
                            // Set isAdAvailable to false
                            isAdAvailable = false;
                        }
                    } catch (Exception e) {
                        // Because formatSupported stays true, a listener failure alone does not
                        // block availability.
                        MyLog.e("Fetcher/Vast", "Exception in adTagParserListener callback - "+ e.getMessage());
                        formatSupported = true;
                        isAdAvailable = false;
                    }
                }
                hasFormatSupport = String.valueOf(formatSupported);

                MyLog.i("Fetcher/Vast", "hasFormatSupport = "+ hasFormatSupport);

                // Without a companion ad there is nothing to download for it
                if (companionAdUrl == null || companionAdUrl.length() == 0)
                    isAdAvailable = true;

                MyLog.i("Fetcher/Vast", "companionAdUrl = "+ companionAdUrl);

                // isAdAvailable is false here only when a companion URL exists. A successful
                // companion download stores its local path and makes the ad available so far; a
                // failed one leaves it unavailable.
                if (!isAdAvailable && downloader.downloadFile(companionAdUrl)) {
                    sqLHelper.companionURLPathToDB(downloader.getDownloadPath(), adId);
                    isAdAvailable = true;
                } else if (!isAdAvailable) {
                    MyLog.i("Fetcher/Vast", companionAdUrl +" not downloaded");
                    isAdAvailable = false;
                }

                MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

                // Even with the companion ready, a missing media URL or an unsupported format
                // makes the ad unavailable.
                if (mediaFileUrl == null || mediaFileUrl.length() == 0 || !formatSupported)
                    isAdAvailable = false;

                MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);

                // adMediaFileUrl keeps the remote URL of an ad that is about to be downloaded.
                if (isAdAvailable) {
                    editor.putString("adMediaFileUrl", mediaFileUrl);
                    editor.apply();
                }

                // The media download runs only for an ad that is still available. On success, the
                // local path replaces the remote URL in "mediaFileUrl" and is saved to the
                // database.
                if (!isAdAvailable || !downloader.downloadFile(mediaFileUrl)) {
                    MyLog.i("Fetcher/Vast", mediaFileUrl + " not downloaded");

                    MyLog.i("Fetcher/Vast", "hasFormatSupport = "+ hasFormatSupport);
                    MyLog.i("Fetcher/Vast", "Ad not available");
                    if (isAdAvailable) {
                        int responseCode = downloader.getResponseCode();
                        // MediaTimeout is used when the download threw or returned a code in
                        // BaseTypeRequester.timeoutResponseCodes; any other failure is recorded as
                        // NoMedia. Neither is written when the ad was already unavailable before
                        // the download.
                        if (downloader.isResultedInException() || BaseTypeRequester.timeoutResponseCodes.contains(responseCode)) {
                            editor.putInt("MediaTimeout", adId);

                        } else {
                            editor.putInt("NoMedia", adId);

                        }
                    }
                    isAdAvailable = false;
                } else {
                    MyLog.i("Fetcher/Vast", mediaFileUrl +" downloaded");
                    sqLHelper.downloaderToDB(downloader.getDownloadPath(), adId);
                    editor.putString("mediaFileUrl", downloader.getDownloadPath());
                }
                MyLog.i("Fetcher/Vast", "isAdAvailable = "+ isAdAvailable);
            }
        } else {
            isAdAvailable = false;
        }

        // An unavailable ad loses its inserted tracker rows, and AdId is stored as 0.
        if (!isAdAvailable && adId > 0) {
            MyLog.i("Fetcher/Vast", "Ad not available - clearing inserted trackers");
            sqLHelper.clearEventTrackers(new String[]{String.valueOf(adId)});
            adId = 0;
        }

        // These three keys are written before each return of parse: the loading flag cleared, the
        // outcome, and the ad id, which is 0 for an unavailable ad.
        editor.putBoolean("isAdLoading", false);
        editor.putBoolean("isAdAvailable", isAdAvailable);
        editor.putInt("AdId", adId);
        editor.apply();


        if (isWrapper)
            AdRequester.getInstance(context, adTag, false).resetTag();


        MyLog.i("Fetcher/Vast", "ParseResponse - adId = " + adId);
        MyLog.i("Fetcher/Vast", "ParseResponse - question = " + question);
        MyLog.i("Fetcher/Vast", "ParseResponse - answer = " + answer);

        // True for a non-wrapper ad whose format is supported and whose companion (if any) and
        // media file both downloaded. For a wrapper, true when its nested request left a media URL
        // in preferences.
        return isAdAvailable;
    }
}
