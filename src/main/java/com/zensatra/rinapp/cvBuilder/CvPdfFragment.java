/*
 * Builds a one-page A4 CV as a PDF from the shared CVBuilderInfo data, shows it in an embedded PDF
 * viewer, and wires two buttons that open the output folder or share the file. Nearly all the work
 * happens in onCreateView. It turns education and work entries into CvBuilderPdfClass rows and
 * defines a view renderer that fills the name, contact, photo and three lists. It then hands the
 * renderer to PdfDocument, which writes CV.pdf into a subfolder of Downloads and calls back. The
 * host activity reference comes from onAttach or getActivity; without it no views are bound and no
 * PDF is made.
 */
package com.zensatra.rinapp.cvBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.facebook.FacebookSdk;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.hendrix.pdfmyxml.PdfDocument;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements the viewer's page-change and load-complete listeners so displayFromAsset can register
 * this fragment; both callbacks are empty.
 */
public class CvPdfFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private TextView buttonDownload;
    private TextView buttonSend;
    /**
     * Set only by the PDF completion callback; the button handlers rebuild the file path
     * themselves instead of reading this field.
     */
    private File filePdf;
    /**
     * Used as the context for the renderer, the adapters, the toasts and the file provider
     * authority.
     */
    private CVBuilderActivity activity;

    public CvPdfFragment() {
        // Required empty public constructor
    }

    public static CvPdfFragment newInstance() {
        return new CvPdfFragment();
    }

    /**
     * Creates the destination's parent directories and the file if absent, then copies
     * source.size() bytes starting at offset 0 through channel transfer. A destFile with no parent
     * makes getParentFile return null and throws NullPointerException. An IOException propagates
     * after the finally block closes both channels.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Closing each channel also closes the stream it was taken from; the null checks cover
            // a failure while opening either stream.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cv_pdf, container, false);

        // Falls back to getActivity when onAttach did not set the field; the cast throws
        // ClassCastException if the host is not a CVBuilderActivity.
        if (activity == null && getActivity() != null) {
            activity = (CVBuilderActivity) getActivity();
        }
        if (activity != null) {
            pdfView = view.findViewById(R.id.pdf_view);
            buttonDownload = view.findViewById(R.id.button_download);
            buttonSend = view.findViewById(R.id.button_send);

            ArrayList<CvBuilderPdfClass> pdfClassesWork = new ArrayList<>();
            ArrayList<CvBuilderPdfClass> pdfClassesEducation = new ArrayList<>();

            // The education and work rows are taken from the singleton here, while the name,
            // email, phone and image are read later, inside initView.
            CVBuilderInfo cvBuilderInfo = CVBuilderInfo.getInstance();

            for (CVBuilderInfo.Education education : cvBuilderInfo.getEducationList()) {
                CvBuilderPdfClass cbpc = new CvBuilderPdfClass();
                cbpc.setTitle(education.getCourse());
                cbpc.setScoreOrReference(education.getScore());
                // Example: university "X", start "01.09.2015", end "current" gives "X . September
                // 2015 - current".
                cbpc.setSubTitle(education.getUniversity() + " . " + getConvertedDate(education.getStartDate()) + " - " + getConvertedDate(education.getEndDate()));
                pdfClassesEducation.add(cbpc);
            }
            for (CVBuilderInfo.WorkExperience workExperience : cvBuilderInfo.getWorkExperiences()) {
                CvBuilderPdfClass cbpc = new CvBuilderPdfClass();
                cbpc.setTitle(workExperience.getDesignation());
                cbpc.setSubTitle(workExperience.getCompany() + " . " + getConvertedDate(workExperience.getStartDate()) + " - " + getConvertedDate(workExperience.getEndDate()));
                cbpc.setDescription(workExperience.getJobDescription());
                // Work rows also carry a description, and put the reference into the same slot
                // that education rows use for the score.
                cbpc.setScoreOrReference(workExperience.getReference());
                pdfClassesWork.add(cbpc);
            }

            // The renderer inflates layout_pdf and fills it in initView, using the row lists
            // captured from this method.
            AbstractViewRenderer page = new AbstractViewRenderer(activity, R.layout.layout_pdf) {
                @Override
                protected void initView(View view) {
                    //set the required view elements using the 'view' object
                    TextView name = view.findViewById(R.id.name);
                    name.setText(cvBuilderInfo.getName());
                    TextView email = view.findViewById(R.id.email);
                    email.setText(cvBuilderInfo.getEmail());
                    TextView phone = view.findViewById(R.id.phone_number);
                    phone.setText(cvBuilderInfo.getPhone());
                    final ImageView userImage = view.findViewById(R.id.user_image);

                    // A null or empty path hides the photo; decodeFile returns null for a file it
                    // cannot decode, which leaves the image view blank but visible.
                    if (cvBuilderInfo.getImage() != null && !cvBuilderInfo.getImage().equals("")) {
                        Bitmap imageBitmap = BitmapFactory.decodeFile(cvBuilderInfo.getImage());
                        userImage.setImageBitmap(imageBitmap);
                    } else {
                        userImage.setVisibility(View.GONE);
                    }
                    RecyclerView recyclerViewEducation = view.findViewById(R.id.education_list);
                    RecyclerView recyclerViewWorkEx = view.findViewById(R.id.experience_list);

                    CvPdfAdapter cvPdfAdapterEducation = new CvPdfAdapter(pdfClassesEducation, false, activity);
                    CvPdfAdapter cvPdfAdapterWorkEx = new CvPdfAdapter(pdfClassesWork, true, activity);

                    cvPdfAdapterEducation.notifyDataSetChanged();
                    recyclerViewEducation.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerViewEducation.setAdapter(cvPdfAdapterEducation);

                    cvPdfAdapterWorkEx.notifyDataSetChanged();
                    recyclerViewWorkEx.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerViewWorkEx.setAdapter(cvPdfAdapterWorkEx);

                    RecyclerView recyclerViewExtra = view.findViewById(R.id.extra_list);

                    // Takes only the activity, so the extra fields come from wherever the adapter
                    // itself reads them.
                    ExtraFieldsAdapter extraFieldsAdapter = new ExtraFieldsAdapter(activity);
                    extraFieldsAdapter.notifyDataSetChanged();
                    recyclerViewExtra.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerViewExtra.setAdapter(extraFieldsAdapter);
                }
            };
            page.setReuseBitmap(true);

            final PdfDocument doc = new PdfDocument(activity);
            doc.addPage(page);
            // 2100 by 2970 keeps the A4 ratio of 210 by 297 millimetres at ten pixels per
            // millimetre.
            doc.setRenderWidth(2100);
            doc.setRenderHeight(2970);
            doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
            doc.setProgressTitle(R.string.creating_cv);
            doc.setProgressMessage(R.string.please_wait);
            // The send and open handlers look for CV.pdf in this same folder by a fixed path, so
            // this name and the folder name must stay in step with them.
            doc.setFileName("CV");
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "rinApp");
            // If the folder is missing and cannot be created, onCreateView returns null, so no
            // layout is shown and no button listeners are set.
            if (!file.exists() && !file.mkdirs()) {
                Timber.e("Storage directory couldn't be created");
                return null;
            } else {
                doc.setSaveDirectory(file);
                doc.setInflateOnMainThread(false);
                doc.setListener(new PdfDocument.Callback() {
                    @Override
                    public void onComplete(File file) {
                        // Runs once the file is written; it stores the file and loads it into the
                        // viewer.
                        filePdf = file;
                        displayFromAsset(file);
                        Constants.tagScreen("Preview of Generated CV");
                    }

                    @Override
                    public void onError(Exception e) {
                        Timber.e(e, "CV PDF creation failed");
                        Toast.makeText(activity, "Couldn't create CV", Toast.LENGTH_SHORT).show();
                        // Only the download button is disabled; send still works if a CV.pdf from
                        // an earlier run is in the folder.
                        buttonDownload.setEnabled(false);
                    }
                });
                doc.createPdf(activity);
            }

            // The first click only logs an analytics event and shows a toast, then replaces its
            // own listener so the next click opens the folder.
            buttonDownload.setOnClickListener(view1 -> {
                Map<String, Object> map = new HashMap<>();
                map.put("fileName", "CV");
                Constants.tagEvent("FileDownload", map);

                Toast.makeText(activity, "Downloaded", Toast.LENGTH_SHORT).show();
                buttonDownload.setText("Go to Downloads");
                buttonDownload.setOnClickListener(view2 -> {
                    // Tries to open the folder with ACTION_VIEW and the "resource/folder" type. If
                    // no app handles it, startActivity throws, and the catch falls back to a
                    // document chooser aimed at CV.pdf with request code 1.
                    Uri selectedUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/rinApp/");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        intent.setDataAndType(selectedUri, "resource/folder");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + "/Download/rinApp/CV.pdf");
                        //set intent type
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setDataAndType(uri, "application/pdf");
                        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 1);
                    }
                });
            });

            // Logs a click event, then builds a send intent with a blank recipient and subject
            // "CV". The file is attached and the chooser shown only when CV.pdf exists and is
            // readable; otherwise the click does nothing further.
            buttonSend.setOnClickListener(view1 -> {
                Map<String, Object> map = new HashMap<>();
                map.put("label", "Send");
                map.put("context", "CV Builder");
                Constants.tagEvent("ButtonClick", map);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "CV");
                File sourceFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rinApp/CV.pdf");
                if (sourceFile.exists() && sourceFile.canRead()) {
                    // From API 24, a file URI put into an intent throws FileUriExposedException,
                    // so a FileProvider content URI is used. Its authority is the package name
                    // plus ".fileprovider" and must match the provider in the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), activity.getPackageName() + ".fileprovider", sourceFile));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
                    }
                    startActivity(Intent.createChooser(intent, "Pick an Email provider"));
                }
            });
        }
        return view;
    }

    /**
     * Loads the generated file from page 0 with vertical swiping, annotation rendering and a
     * scroll handle, registering this fragment for the page-change and load callbacks.
     */
    private void displayFromAsset(File file) {
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(activity))
                .load();

    }

    /**
     * The androidx Fragment's onAttach(Context) calls this overload through super, so a host that
     * is not a CVBuilderActivity throws ClassCastException here before the instanceof check below
     * runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CVBuilderActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves the field as it was; an Activity of another
        // type sets it to null.
        if (context instanceof Activity) {
            activity = (context instanceof CVBuilderActivity) ? (CVBuilderActivity) context : null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * Expects "dd.MM.yyyy": characters 3 to 4 pick the month and characters 6 to 9 give the year,
     * so "14.03.2019" becomes "March 2019". "current" in any case is returned unchanged. A month
     * outside 01 to 12 yields an empty string. A null argument throws NullPointerException, and a
     * string shorter than 10 characters throws StringIndexOutOfBoundsException.
     */
    private String getConvertedDate(String dateString) {
        //29.02.2010
        String finalStringDate = "";

        if (!dateString.equalsIgnoreCase("current")) {
            switch (dateString.substring(3, 5)) {
                case "01":
                    finalStringDate = "January " + dateString.substring(6, 10);
                    break;
                case "02":
                    finalStringDate = "February " + dateString.substring(6, 10);
                    break;
                case "03":
                    finalStringDate = "March " + dateString.substring(6, 10);
                    break;
                case "04":
                    finalStringDate = "April " + dateString.substring(6, 10);
                    break;
                case "05":
                    finalStringDate = "May " + dateString.substring(6, 10);
                    break;
                case "06":
                    finalStringDate = "June " + dateString.substring(6, 10);
                    break;
                case "07":
                    finalStringDate = "July " + dateString.substring(6, 10);
                    break;
                case "08":
                    finalStringDate = "August " + dateString.substring(6, 10);
                    break;
                case "09":
                    finalStringDate = "September " + dateString.substring(6, 10);
                    break;
                case "10":
                    finalStringDate = "October " + dateString.substring(6, 10);
                    break;
                case "11":
                    finalStringDate = "November " + dateString.substring(6, 10);
                    break;
                case "12":
                    finalStringDate = "December " + dateString.substring(6, 10);
                    break;
                default:
                    break;
            }
        } else {
            finalStringDate = dateString;
        }
        return finalStringDate;
    }
}
