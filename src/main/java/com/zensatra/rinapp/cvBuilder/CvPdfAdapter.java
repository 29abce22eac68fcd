/*
 * Binds CvBuilderPdfClass items into pdf_items rows of a RecyclerView, one row per list element.
 * The includeDescription flag, fixed when the adapter is built, picks one of two layouts for every
 * row. With the flag, the description is shown and the extra line reads Reference followed by the
 * value, and that line is hidden when the value is empty. Without it, the description is hidden
 * and the extra line always reads Score followed by the value.
 */
package com.zensatra.rinapp.cvBuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;

import java.util.ArrayList;

public class CvPdfAdapter extends RecyclerView.Adapter<CvPdfAdapter.ViewHolder> {

    /**
     * Kept as the list that was passed in, and getItemCount reads its size on each call.
     */
    private ArrayList<CvBuilderPdfClass> pdfClasses;
    private boolean includeDescription;
    private CVBuilderActivity activity;

    public CvPdfAdapter(ArrayList<CvBuilderPdfClass> pdfClasses, boolean includeDescription, CVBuilderActivity activity) {
        this.pdfClasses = pdfClasses;
        this.includeDescription = includeDescription;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pdf_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(pdfClasses.get(position).getTitle());
        holder.subTitle.setText(pdfClasses.get(position).getSubTitle());

        if (includeDescription) {
            holder.description.setText(pdfClasses.get(position).getDescription());
            // The same getScoreOrReference value acts as a reference here and as a score in the
            // other branch.
            if (!pdfClasses.get(position).getScoreOrReference().equals("")) {
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText("Reference : " + pdfClasses.get(position).getScoreOrReference());
            } else {
                holder.extraText.setVisibility(View.GONE);
            }
        } else {
            holder.description.setVisibility(View.GONE);
            holder.extraText.setText("Score : " + pdfClasses.get(position).getScoreOrReference());
        }
    }

    @Override
    public int getItemCount() {
        return pdfClasses.size();
    }


    /**
     * Looks up the row's views once when it is created, so each bind only sets text and
     * visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View parent;
        TextView title;
        TextView subTitle;
        TextView description;
        TextView extraText;
        View viewLine;

        public ViewHolder(View parent) {
            super(parent);

            this.parent = parent;
            title = parent.findViewById(R.id.title);
            subTitle = parent.findViewById(R.id.details);
            description = parent.findViewById(R.id.desc);
            extraText = parent.findViewById(R.id.extra_text);
            viewLine = parent.findViewById(R.id.view_line);
        }
    }

}
