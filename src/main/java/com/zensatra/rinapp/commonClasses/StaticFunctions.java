/*
 * Static helpers shared across the app: a permission check, download and unzip of GE voice-set
 * audio packs from Firebase Storage, recursive directory deletion, blanking an answer out of a
 * question sentence, and upload of a level's recorded audio zip to S3 followed by a report to the
 * server. downloadFile and DownloadRest call each other: when a pack's download URL cannot be
 * resolved, the code falls back to the pack named by the stored GE_setId. The check against
 * restFileName stops that fallback from repeating. State between calls lives in the userDetails
 * preferences and in TinyDB flags and lists.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ixdador.model.model.InterviewGameRequest;
import com.ixdador.model.model.InterviewGameResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class StaticFunctions {

    /**
     * Returns true as soon as one of the given permissions is not granted, so a true result means
     * a request is still needed. Below Android M, or with a null context or permission array, it
     * returns false.
     */
    public static boolean hasPermissions(android.content.Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * fileName must start with the four-character set code (for example "GEBL"), which picks the
     * zip. lng selects the Hindi pack when it is "hi" in any case and the default pack otherwise.
     * The call returns once the URL lookup has started. The TinyDB flag fileName+"AR"+language is
     * set only when the downloader reports completion, so later calls skip a pack that was already
     * fetched.
     */
    public static void downloadFile(final String fileName, final String lng) {
        try {
            // A fileName shorter than four characters throws here and lands in the catch below.
            String url = getDownloadPath(lng, fileName.substring(0, 4));
            // language is the suffix used in the flag key, the saved zip name and the unzip
            // folder. It keeps the caller's "hi" as given for Hindi and is empty otherwise, so
            // every non-Hindi language shares one pack and one flag.
            final String language = (lng.equalsIgnoreCase("hi")) ? lng : "";

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference httpsReference = storage.getReferenceFromUrl(url);
            httpsReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    String downloadUrl = uri.toString();

                    if (downloadUrl != null) {
                        if (!TinyDB.getInstance().getBoolean(fileName + "AR" + language)) {
                            String saveAt = FileUtils.getDataDir(ApplicationClass.getContext()).getAbsolutePath();
                            // For "GEBL" with "hi", the zip is saved as GEBLhi in the data
                            // directory and extracted into audioRec/hi. Without Hindi it is saved
                            // as GEBL and extracted straight into audioRec.
                            saveAt = new File(saveAt, fileName + language).getAbsolutePath();

                            String unzipAt = FileUtils.getDataDir(ApplicationClass.getContext(), "audioRec").getAbsolutePath();
                            unzipAt += (!language.equals("") ? "/" + language : "");
                            FileDownloadService.DownloadRequest request = new FileDownloadService.DownloadRequest(downloadUrl, saveAt);
                            // The request asks for extraction into unzipAt, with the zip removed
                            // afterwards.
                            request.setRequiresUnzip(true);
                            request.setDeleteZipAfterExtract(true);
                            request.setUnzipAtFilePath(unzipAt);
                            FileDownloadService.FileDownloader downloader = FileDownloadService.FileDownloader.getInstance(request, null);
                            downloader.setOnDownloadStatusListener(new FileDownloadService.OnDownloadStatusListener() {
                                @Override
                                public void onDownloadStarted() {
                                    Timber.w("Download of " + fileName + " audio files started");
                                }

                                @Override
                                public void onDownloadProgress(int i) {

                                }

                                // A failed download leaves the flag unset, so a later call retries
                                // the pack. No fallback runs here, unlike a failed URL lookup.
                                @Override
                                public void onDownloadFailed() {
                                }

                                @Override
                                public void onDownloadCompleted() {
                                    // Setting the flag only here marks the pack as present for
                                    // both this method and DownloadRest, which checks a key of the
                                    // same form.
                                    TinyDB.getInstance().putBoolean(fileName + "AR" + language, true);
                                    Timber.w("Download of " + fileName + " audio files completed");
                                }
                            });
                            downloader.download(ApplicationClass.getContext());
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // If resolving the download URL fails, DownloadRest fetches the stored set's
                    // pack instead, unless that was the one that failed.
                    if (!fileName.equals(restFileName())) DownloadRest();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while picking the URL or building the storage reference take the
            // same fallback as a failed lookup.
            e.printStackTrace();
            if (!fileName.equals(restFileName())) DownloadRest();
        }
    }

    /**
     * Does nothing unless career is "GE". It takes characters 2 to 4 of GE_setId, so the default
     * "GEBL" gives "BL". It then downloads "GEBL" in the stored language if that flag is not yet
     * set.
     */
    public static void DownloadRest() {
        SharedPreferences userDetails = ApplicationClass.getContext().getSharedPreferences("userDetails", android.content.Context.MODE_PRIVATE);
        if (userDetails.getString("career", "").equals("GE")) {
            String voiceSet = userDetails.getString("GE_setId", "GEBL").substring(2, 4);
            String language = userDetails.getString("language", "");
            if (!TinyDB.getInstance().getBoolean("GE" + voiceSet + "AR" + language))
                downloadFile("GE" + voiceSet, language);
        }
    }

    /** The pack of the stored set, which DownloadRest fetches. */
    private static String restFileName() {
        // Built the same way as in DownloadRest, so downloadFile can recognise that pack and not
        // fall back to it again. With the default set the result is "GEBL".
        return "GE" + ApplicationClass.getContext().getSharedPreferences("userDetails", android.content.Context.MODE_PRIVATE).getString("GE_setId", "GEBL").substring(2, 4);
    }

    /**
     * Maps a language and set code to the pack's storage URL: "hi" in any case selects the HI
     * zips, and anything else selects the 1_5 zips. Only the five codes GEBL, GEPL, GEIL, GEEL and
     * GEUL are known; any other code gives null.
     */
    private static String getDownloadPath(String language, String voiceSet) {
        if (language.equalsIgnoreCase("hi")) {
            switch (voiceSet) {
                case "GEBL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEBLHI.zip";
                case "GEPL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEPLHI.zip";
                case "GEIL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEILHI.zip";
                case "GEEL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEELHI.zip";
                case "GEUL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEULHI.zip";
            }
        } else {
            switch (voiceSet) {
                case "GEBL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEBL1_5.zip";
                case "GEPL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEPL1_5.zip";
                case "GEIL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEIL1_5.zip";
                case "GEEL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEEL1_5.zip";
                case "GEUL":
                    return "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AudioRecordingfiles/GEUL1_5.zip";
            }
        }
        return null;
    }

    /**
     * Deletes children depth-first, since a directory can only be removed once it is empty.
     * Results of child deletions are ignored, and the return value is that of deleting path
     * itself, which is false when path does not exist. When listFiles gives null, as for a plain
     * file, it returns true without deleting path.
     */
    static public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return path.delete();
    }

    /**
     * Replaces the first occurrence of answer in question with "____", trying three ways in turn.
     * First a whole space-separated word, then a piece of a word split at one of . ? , ', then a
     * substring bounded by non-letters. All matching ignores case. Runs of spaces are collapsed in
     * the result, and if nothing matches the collapsed question is returned.
     */
    public static String removeAnswerFromQuestion(String question, String answer) {
        String[] splchars = new String[]{"\\.", "\\?", ",", "'"};
        String resultFinal = "";
        StringBuilder sBuilder = null;
        //Collapse repeated spaces in question
        while (question.contains("  ")) {
            // Collapsing first means the later comparison with the rebuilt sentence uses the same
            // spacing as the words it was built from.
            question = question.replace("  ", " ");
        }
        String[] words = question.split(" ");
        boolean replaced = false;

        for (int words_i = 0; words_i < words.length; words_i++) {
            // Empty words and a blank answer are skipped, so a blank answer never matches in this
            // pass.
            if (!words[words_i].trim().equalsIgnoreCase("") && !answer.trim().equalsIgnoreCase("")) {
                if (words[words_i].trim().equalsIgnoreCase(answer.trim())) {
                    words[words_i] = "____";
                    replaced = true;
                    break;
                }
            }
        }

        // Runs only if no whole word matched, and here answer is compared untrimmed. Each
        // separator is tried over all words before the next one. For "don't" and answer "don", the
        // "'" pass splits the word into "don" and "t" and rebuilds it as "____'t".
        for (int spl_i = 0; !replaced && spl_i < splchars.length; spl_i++) {
            for (int words_i = 0; words_i < words.length; words_i++) {
                String temp = "";
                String[] temp_words = words[words_i].split(splchars[spl_i]);
                for (int l = 0; l < temp_words.length; l++) {
                    if (temp_words[l].equalsIgnoreCase(answer)) {
                        temp_words[l] = "____";
                        replaced = true;
                        break;
                    }
                }

                //If no match is found go to next phrase
                if (!replaced)
                    continue;

                //If match is found replace the word in question
                for (int i = 0; i < temp_words.length; i++) {
                    if (i == temp_words.length - 1) {
                        temp += temp_words[i];
                    } else {
                        // The regex escape is stripped so the literal separator goes back between
                        // parts. String.split drops trailing empty parts, so a separator at the
                        // very end of the word is not restored.
                        temp += temp_words[i] + splchars[spl_i].replace("\\", "");
                    }
                }
                words[words_i] = temp;
                break;
            }
        }

        sBuilder = new StringBuilder();
        for (String word : words) {
            sBuilder.append(word).append(" ");
        }
        // A changed sentence means one of the first two passes matched. Otherwise the code falls
        // back to a character scan, which can also match multi-word answers that space splitting
        // never sees.
        if (!sBuilder.toString().trim().equalsIgnoreCase(question.trim())) {
            resultFinal = sBuilder.toString().trim();
        } else {
            answer = answer.trim();
            // Tries each start offset. For question "The sun-dial" and answer "sun", offset 4
            // matches, and the space before and the "-" after are not letters, giving "The
            // ____-dial". "sunny" would be rejected because a letter follows.
            for (int index_offset = 0; index_offset < question.length(); index_offset++) {
                // Once the answer no longer fits in the rest of the question, no later offset can
                // match, so the collapsed question is returned unchanged.
                if (answer.length() + index_offset > question.length()) {
                    return question;
                }

                int answer_length = index_offset + answer.length();
                boolean equal = true;
                for (int char_index = 0; char_index < answer.length(); char_index++) {
                    if (answer.toLowerCase(Locale.ENGLISH).charAt(char_index) != question.toLowerCase(Locale.ENGLISH).charAt(char_index + index_offset)) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    if ((index_offset == 0 || !Character.isLetter(question.charAt(index_offset - 1))) &&
                            (answer_length >= question.length() || !Character.isLetter(question.charAt(answer_length)))) {
                        return question.substring(0, index_offset) + "____" + question.substring(answer_length);
                    }
                }
            }
            resultFinal = question;
        }

        return resultFinal;
    }

    /**
     * Uploads filesDir/<level>/audio.zip to S3 under interview/<userId>/audio/<level>/<epoch
     * time>.zip with a private ACL. When the transfer completes, it reports that key to the server
     * along with the audio questions saved for this level. The method returns right after queueing
     * the upload, and errors and progress are ignored.
     */
    public static void uploadFailedAudioFilesToS3(final Context context, final String level) {
        final AmazonS3 s3 = new AmazonS3Client(ServerHelper.getInstance().credentialsProvider, Constants.AWS_BUCKET_REGION);
        // Accelerate mode sends the transfer through S3 Transfer Acceleration endpoints.
        s3.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build());

        final TransferUtility transferUtility = TransferUtility.builder().s3Client(s3).context(context.getApplicationContext()).build();
        // The trailing slash keeps the prefix exact, so cancelling uploads for level "1" does not
        // touch level "10".
        final String levelPrefix = "interview/" + StoreRetrieveDetails.getInstance().getStringUserDetails("userId", "") + "/audio/" + level + "/";
        final String s3Key = levelPrefix + Constants.getTimeInEPOC(Constants.getCurrentTime()) + ".zip";
        final File file = new File(context.getFilesDir().getAbsolutePath() + "/" + level + "/audio" + ".zip");

        // Any queued upload for the same level is cancelled before starting, so the level's audio
        // is not uploaded by two transfers.
        List<TransferObserver> list = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for(TransferObserver tobserver : list)
        {
            if(tobserver.getKey() != null && tobserver.getKey().startsWith(levelPrefix))
            {
                transferUtility.cancel(tobserver.getId());
            }
        }

        TransferObserver observer = transferUtility.upload("rinapp-storage", s3Key, file, CannedAccessControlList.Private);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onError(int id, Exception e) {
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {

            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED triggers the report; a cancelled or failed transfer sends
                // nothing.
                if (state.equals(TransferState.COMPLETED)) {
                    InterviewGameRequest request = null;
                    boolean dataFound = false;
                    // The saved speaking data is a list of InterviewGameRequest entries. The first
                    // one whose level matches supplies the audio questions, and when none matches
                    // nothing is sent.
                    ArrayList<Object> list = TinyDB.getInstance().getListObject("interview_speaking_data", InterviewGameRequest.class);
                    Iterator<Object> it = list.iterator();
                    while (it.hasNext()) {
                        Object req = it.next();
                        if (req instanceof InterviewGameRequest) {
                            if (((InterviewGameRequest) req).getLevel().equals(level)) {
                                dataFound = true;
                                request = (InterviewGameRequest) req;
                                break;
                            }
                        }
                    }
                    if (dataFound)
                        ServerHelper.getInstance().sendInterviewSpeakingData(request.getAudioQuestions(), s3Key, level, null);
                }
            }
        });
    }
}
