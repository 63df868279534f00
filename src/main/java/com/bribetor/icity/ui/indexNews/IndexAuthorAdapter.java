/*
 * Binds a list of author maps to cards that show a circle-cropped head image, a name and a label.
 * Tapping a card opens AuthorDetailActivity with an AuthorInfo built from that card's map. The
 * list passed in is kept by reference, so later changes to it appear after notifyDataSetChanged,
 * which IndexNewsAuthorViewHolder calls when it is bound again.
 */
package com.bribetor.icity.ui.indexNews;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.AuthorInfo;
import com.bribetor.icity.ui.author.AuthorDetailActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class IndexAuthorAdapter extends RecyclerView.Adapter<IndexAuthorAdapter.ItemViewHolder>{

    private Context context;
    private List<Map<String, Object>> authorList;

    /**
     * The list is stored as given, not copied; a null list shows no items.
     */
    public IndexAuthorAdapter(Context context, List<Map<String, Object>> authorList) {
        this.context = context;
        this.authorList = authorList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_author_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        final Map<String, Object> map = authorList.get(position);
        // While the image loads, and if it fails, the card shows the default avatar; the
        // transformation crops the picture to a circle.
        Glide.with(context).load(StringHelper.convertToString(map.get("HEAD_IMG")))
                .placeholder(R.drawable.index_author_default)
                .error(R.drawable.index_author_default)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(500)
                .into(itemViewHolder.author_head_img);
        itemViewHolder.author_name_tv.setText(StringHelper.convertToString(map.get("AUTHOR_NAME")));
        itemViewHolder.author_lable_tv.setText(StringHelper.convertToString(map.get("AUTHOR_LABEL")));
        // A new listener is set on each bind, capturing that row's map, so a recycled card opens
        // the author it currently shows.
        itemViewHolder.author_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("author",new AuthorInfo(map));
                intent.setClass(context,AuthorDetailActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return authorList != null ? authorList.size() : 0;
    }

    /**
     * Looks up the card's four views once per inflated card, so binds reuse them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView author_head_img;
        private TextView author_name_tv, author_lable_tv;
        private RelativeLayout author_frame;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            author_head_img = (ImageView) view.findViewById(R.id.author_head_img);
            author_name_tv = (TextView) view.findViewById(R.id.author_name_tv);
            author_lable_tv = (TextView) view.findViewById(R.id.author_lable_tv);
            author_frame = (RelativeLayout) view.findViewById(R.id.author_frame);
        }
    }
}
