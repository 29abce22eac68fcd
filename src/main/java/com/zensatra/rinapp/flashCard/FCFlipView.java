/*
 * Shows one flash card with a front face (the keyword and a tap hint) and a back face (a text
 * definition or an image). Callers fill it through the setters for title, description, card type,
 * image tag and background by position. They then call flipAnimateView, which turns the card
 * around its right edge and, for image cards, loads the picture through setImage. The
 * explanationShown and countIncremented flags keep per-card state that callers read back.
 * isFlipOpened reports the back face by its visibility.
 */
package com.zensatra.rinapp.flashCard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zensatra.rinapp.supportClasses.supportClasses.CompressDecompress;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class FCFlipView extends FrameLayout {

    /**
     * The context passed to the constructor, which flipAnimateView hands to setImage so the image
     * path is built from this app's data directory.
     */
    Context mContext;
    TextView keyWordTitle;
    TextView keyWordTitle2;
    TextView keyWordDesc;
    FrameLayout fcExplanationLayout;
    ImageView imageExp;
    FrameLayout fcMainLayout;
    RelativeLayout fcMainContentLayout;
    LinearLayout tapToOpenLayout;
    LinearLayout fcExplanationLayoutText;
    ImageView tapToOpenImage;
    TextView tapToOpenText;
    /**
     * Set to true on the first flip and not reset in this class, so it stays true once the card
     * has been opened.
     */
    boolean explanationShown = false;
    /**
     * Read by FCViewPagerAdapter to hide the tap hint on the first page. It starts false.
     */
    boolean fromGridView = false;
    /**
     * Image name used by flipAnimateView for image cards. It may contain '#' characters, which
     * setImage strips before building the path.
     */
    private String imageTag;

    /**
     * Kept only for callers, through setIsCountIncremented and isCountIncremented. No logic in
     * this class reads it.
     */
    private boolean countIncremented = false;
    /**
     * Empty by default, so a card whose type was never set flips to the text explanation.
     */
    private String cardType = "";

    /**
     * Each constructor stores the context and builds the child views, so the card works whether it
     * is created in code or inflated from XML.
     */
    public FCFlipView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FCFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FCFlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates fc_flip_view without a parent, looks every child up on that inflated root, and only
     * then adds the root as this layout's child. Both typefaces are created from assets on each
     * call, so every card loads its own copies.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.fc_flip_view, null);

        Typeface semiBold = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(),
                getResources().getString(R.string.titillium_semibold));
        Typeface regular = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(),
                getResources().getString(R.string.titillium_regular));

        //Getting views.
        keyWordTitle = view.findViewById(R.id.fc_keyword_text);
        keyWordTitle2 = view.findViewById(R.id.fc_keyword_text2);
        keyWordDesc = view.findViewById(R.id.fc_keyword_desc);
        fcExplanationLayout = view.findViewById(R.id.fc_explanation_layout);
        fcMainLayout = view.findViewById(R.id.fc_view_main_layout);
        fcMainContentLayout = view.findViewById(R.id.fc_flip_content_layout);
        tapToOpenLayout = view.findViewById(R.id.tap_open_layout);
        fcExplanationLayoutText = view.findViewById(R.id.fc_explanation_layout_text);
        tapToOpenImage = view.findViewById(R.id.tap_open_image);
        tapToOpenText = view.findViewById(R.id.tap_open_text);
        imageExp = view.findViewById(R.id.fc_flip_image_exp);


        //Mapping Fonts to view
        keyWordTitle.setTypeface(semiBold);
        keyWordTitle2.setTypeface(semiBold);
        keyWordDesc.setTypeface(regular);

        //Setting images
        Picasso.get().load(R.drawable.push_button).into(tapToOpenImage);

        //Setting text
        tapToOpenText.setText(getResources().getText(R.string.tap_open));
        // The explanation image starts as the placeholder, so an image card shows something before
        // setImage replaces it.
        Picasso.get().load(R.drawable.fc_placeholder).into(imageExp);


        addView(view);
    }

    /**
     * Writes the same text to both title views; getKeyWordTitle reads back only the first one.
     */
    public void setKeyWordTitle(String keyWordTitle) {
        this.keyWordTitle.setText(keyWordTitle);
        this.keyWordTitle2.setText(keyWordTitle);
    }

    public String getKeyWordTitle() {
        return keyWordTitle.getText().toString();
    }

    public void setKeyWordDesc(String keyWordDesc) {
        this.keyWordDesc.setText(keyWordDesc);
    }


    /**
     * Alternates the style by page parity. Even positions (0, 2, …) get white text on the first
     * fill colour; odd positions get rin_blue text on a white fill. For example, position 3 gives
     * 3 % 2 == 1, so it takes the odd branch.
     */
    public void setColorBackground(int position) {
        String hex_color = "";

        if (position % 2 == 0) {
            this.keyWordTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            this.keyWordTitle2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            this.keyWordDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            hex_color = "DA291C";

        } else {
            this.keyWordTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.rin_blue));
            this.keyWordTitle2.setTextColor(ContextCompat.getColor(getContext(), R.color.rin_blue));
            this.keyWordDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.rin_blue));
            hex_color = "FFFFFF";
        }

        // Each call builds a new rounded drawable and replaces the main layout's background.
        // setCornerRadius takes its value in pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(37);
        gradientDrawable.setColor(Color.parseColor("#" + hex_color));


        this.fcMainLayout.setBackground(gradientDrawable);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    private String getImageTag() {
        return imageTag;
    }

    /**
     * Resolves the image as <dataDir>/images/<name>.jpg and unpacks the bundled images.zip into
     * that folder when the file is missing. It then loads the file with a 1 dp border and rounded
     * corners. Any exception, or a file still missing after unzipping, falls back to the
     * placeholder drawable with the same transformation.
     */
    public void setImage(String imageName, Context context) {
        // Hash characters are removed and the name is trimmed only in this branch; for example,
        // "#cat " becomes "cat".
        if (imageName.contains("#")) {
            imageName = imageName.replace("#", "").trim();
        }

        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#CECECE"))
                .borderWidthDp(1)
                .cornerRadius(12)
                .oval(false)
                .build();

        File file;
        try {

            file = new File(context.getApplicationInfo().dataDir + "/images/" + imageName + ".jpg");

            //Images are extracted from the bundled zip on first use.
            if (!file.exists()) {

                // Unzipping runs only when the requested file is absent. The same File object is
                // then checked again below.
                CompressDecompress.unzipFromAssets(context, "app_images/images.zip", context.getApplicationInfo().dataDir + "/images/");
            }

        } catch (Exception e) {
            // If the existence check or the unzip throws, the path is rebuilt so the load below
            // can still try the file.
            try {
                file = new File(context.getApplicationInfo().dataDir + "/images/" + imageName + ".jpg");
            } catch (Exception e2) {
                e2.printStackTrace();
                Picasso.get().load(R.drawable.fc_placeholder).transform(transformation).into(imageExp);
                return;
            }
        }

        try {

            if (file.exists()) {

                Picasso.get()
                        .load(file)
                        .placeholder(R.drawable.fc_placeholder)
                        .transform(transformation)
                        .into(imageExp);

            } else {

                Picasso.get().load(R.drawable.fc_placeholder).transform(transformation).into(imageExp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Picasso.get().load(R.drawable.fc_placeholder).transform(transformation).into(imageExp);

        }


    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Acts only while the explanation is hidden, so tapping an already open card does nothing. The
     * main layout pivots on its right edge, slides one width left and turns -180° on Y. At the
     * same time the inner content turns +180°, which keeps its text from appearing mirrored. All
     * three animations take 400 ms.
     */
    public void flipAnimateView() {
        if (fcExplanationLayout.getVisibility() == View.INVISIBLE || fcExplanationLayout.getVisibility() == View.GONE) {

            Constants.playRawFile(R.raw.button);
            explanationShown = true;

            fcMainLayout.setPivotX(fcMainLayout.getRight());

            fcMainLayout.setPivotY(fcMainLayout.getHeight() / 2);

            fcMainLayout.animate().translationX(-fcMainLayout.getWidth()).setDuration(400).withLayer().start();

            fcMainLayout.animate().rotationY(-180).setDuration(400).withLayer().start();

            fcMainContentLayout.animate().rotationY(180).setDuration(400).withLayer().start();


            // The comparison ignores case, so "Image" and "IMAGE" both take this branch, and the
            // image file is loaded only here.
            if (cardType.equalsIgnoreCase("image")) {

                fcExplanationLayoutText.setVisibility(View.GONE);
                imageExp.setVisibility(View.VISIBLE);
                setImage(imageTag, mContext);
            } else {
                fcExplanationLayoutText.setVisibility(View.VISIBLE);
                imageExp.setVisibility(View.GONE);
            }

            //Partway through the rotation the explanation layout is made visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At 200 ms, half of the 400 ms turn, the card is edge-on, so the faces swap
                    // while neither side is readable.
                    tapToOpenLayout.setVisibility(View.GONE);
                    fcExplanationLayout.setVisibility(View.VISIBLE);
                    keyWordTitle.setVisibility(View.GONE);
                }
            }, 200);


        }
    }

    /**
     * Open means the explanation layout is VISIBLE. That happens 200 ms after flipAnimateView
     * starts, so during that window this returns false while isExplanationShown already returns
     * true.
     */
    public boolean isFlipOpened() {
        if (fcExplanationLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isExplanationShown() {
        return explanationShown;
    }

    public boolean isCountIncremented() {
        return countIncremented;
    }

    public void setIsCountIncremented(boolean isCountIncremented) {
        this.countIncremented = isCountIncremented;
    }

    /**
     * true shows the tap hint; false uses GONE, so the hint also takes no layout space.
     */
    public void isTapShown(boolean valueTrue) {
        if (valueTrue) {
            tapToOpenLayout.setVisibility(VISIBLE);
        } else {
            tapToOpenLayout.setVisibility(GONE);
        }
    }
}
