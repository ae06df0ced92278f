package com.dalbenia.boringbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * RecyclerView adapter for favorite rows, each showing a thumbnail, a title and a favorite toggle.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    private List<GameDatabaseModel> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    FavoriteAdapter(Context context, List<GameDatabaseModel> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.favorite_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the item
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GameDatabaseModel game = mData.get(position);
        // A load still running for the game this row showed before must not land on this game.
        if (holder.thumbTarget != null){
            Picasso.get().cancelRequest(holder.thumbTarget);
        }

        // With no stored thumb, the image is downloaded and saved to the database. The model's
        // thumb field is not updated, so binding the same model again downloads again until the
        // list is reloaded. Until the download lands, or with neither bytes nor URL, the row shows
        // no image.
        if (game.thumb == null){
            holder.gameImage.setImageDrawable(null);
            if (game.thumbUrl != null){
                // Download the thumbnail and store it in the database. The holder keeps the
                // target, as Picasso holds it only weakly.
                Picasso.get().load(game.thumbUrl).into(holder.thumbTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.gameImage.setImageBitmap(bitmap);
                        DatabaseHandler.getInstance().setGameThumb(context.getContentResolver(), game.gameId, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }else{
            // Stored bytes are decoded again on every bind.
            Bitmap bitmap = BitmapFactory.decodeByteArray(game.thumb, 0, game.thumb.length);
            holder.gameImage.setImageBitmap(bitmap);
        }

        holder.gameTitleText.setText(game.name);
        holder.favImage.setImageResource(game.isFavorite ? R.mipmap.favorite_btn : R.mipmap.unfavorite_btn);

        // Flips the icon, the model and the database row together so they stay in step. isFavorite
        // is a Boolean and is unboxed here; models built by getGameModelFromCursor always set it.
        holder.favImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (game.isFavorite){
                    holder.favImage.setImageResource(R.mipmap.unfavorite_btn);
                    game.isFavorite = false;
                    DatabaseHandler.getInstance().makeGameUnFavorite(context.getContentResolver(), game.gameId);
                }else{
                    holder.favImage.setImageResource(R.mipmap.favorite_btn);
                    game.isFavorite = true;
                    DatabaseHandler.getInstance().makeGameFavorite(context.getContentResolver(), game.gameId);
                }

            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView gameTitleText;
        CircleImageView  gameImage;
        Target thumbTarget;
        ImageButton favImage;

        ViewHolder(View itemView) {
            super(itemView);
            gameTitleText = itemView.findViewById(R.id.gameTitleText);
            favImage = itemView.findViewById(R.id.favoriteGameButton);
            gameImage = itemView.findViewById(R.id.gameImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until setClickListener has been called, or while the list is
            // being updated and the row has no position.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, getAdapterPosition());
                mClickListener.onItemClickModel(mData.get(getAdapterPosition()));
            }
        }
    }

    // convenience method for getting data at click position
    GameDatabaseModel getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemClickModel(GameDatabaseModel game);
    }
}
