/*
 * Shows the saved CV's skills, certifications, languages, hobbies and interests as five fixed
 * rows, one section per row, each with a heading and up to four entry views. Rows 0 to 4 map to
 * the lists in that order, and every bind reads the list again from the CVBuilderInfo instance
 * taken in the constructor, so a later notify call shows the current data. A row is reset before
 * it is filled, because RecyclerView reuses holders across positions.
 */
package com.zensatra.rinapp.cvBuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;

public class ExtraFieldsAdapter extends RecyclerView.Adapter<ExtraFieldsAdapter.ViewHolder> {

    private CVBuilderActivity activity;
    /**
     * Kept as a field and queried on each bind rather than copied, so edits to the lists appear
     * when rows are rebound.
     */
    private CVBuilderInfo cvBuilderInfo;

    public ExtraFieldsAdapter(CVBuilderActivity activity){
        this.activity = activity;
        cvBuilderInfo = CVBuilderInfo.getInstance();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.pdf_other_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Resets the heading to shown and all four fields to hidden. Without this, a holder that
        // showed three skills and is reused for a one-entry languages row would still show the old
        // second and third skill texts.
        holder.title.setVisibility(View.VISIBLE);
        for (TextView field : holder.fields)
            field.setVisibility(View.GONE);
        switch (position){
            case 0:
                // An empty list hides the heading; its field views stay hidden.
                if(cvBuilderInfo.getSkills().size()!=0)
                    holder.title.setText("Skills");
                else
                    holder.title.setVisibility(View.GONE);
                // Entry i goes into field view i, so each list is expected to hold at most four
                // entries, the number of field views in a row.
                for(int i=0;i<cvBuilderInfo.getSkills().size();i++) {
                    holder.fields[i].setText(cvBuilderInfo.getSkills().get(i));
                    holder.fields[i].setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if(cvBuilderInfo.getCertifications().size()!=0)
                    holder.title.setText("Certifications");
                else
                    holder.title.setVisibility(View.GONE);
                for(int i=0;i<cvBuilderInfo.getCertifications().size();i++) {
                    holder.fields[i].setText(cvBuilderInfo.getCertifications().get(i));
                    holder.fields[i].setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if(cvBuilderInfo.getLanguages().size()!=0)
                    holder.title.setText("Languages");
                else
                    holder.title.setVisibility(View.GONE);
                for(int i=0;i<cvBuilderInfo.getLanguages().size();i++) {
                    holder.fields[i].setText(cvBuilderInfo.getLanguages().get(i));
                    holder.fields[i].setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if(cvBuilderInfo.getHobbies().size()!=0)
                    holder.title.setText("Hobbies");
                else
                    holder.title.setVisibility(View.GONE);
                for(int i=0;i<cvBuilderInfo.getHobbies().size();i++) {
                    holder.fields[i].setText(cvBuilderInfo.getHobbies().get(i));
                    holder.fields[i].setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if(cvBuilderInfo.getInterests().size()!=0)
                    holder.title.setText("Interests");
                else
                    holder.title.setVisibility(View.GONE);
                for(int i=0;i<cvBuilderInfo.getInterests().size();i++) {
                    holder.fields[i].setText(cvBuilderInfo.getInterests().get(i));
                    holder.fields[i].setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always five rows, even for empty sections, which render with the heading and every field
        // hidden.
        return 5;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        /**
         * Four slots, filled in order from field_1 to field_4 of the row layout.
         */
        TextView[] fields=new TextView[4];

        ViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.text_title);
            fields[0] = view.findViewById(R.id.field_1);
            fields[1] = view.findViewById(R.id.field_2);
            fields[2] = view.findViewById(R.id.field_3);
            fields[3] = view.findViewById(R.id.field_4);
        }
    }
}
