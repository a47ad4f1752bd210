package fr.zenberel.modules.article.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Pages of photos: each shows its URL's picture, and the placeholder URL's while it loads or when
 * it fails.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static Picasso picasso;

  private final String placeholderUrl;
  private final List<String> urls = new ArrayList<>();
  private BiConsumer<Integer, String> onClickListener;

  public ImageAdapter(String placeholderUrl) {
    this.placeholderUrl = placeholderUrl;
  }

  public void addAll(List<String> urls) {
    this.urls.addAll(urls);
    notifyDataSetChanged();
  }

  /**
   * Called with the position and URL of a tapped photo.
   */
  public void setOnClickListener(BiConsumer<Integer, String> onClickListener) {
    this.onClickListener = onClickListener;
  }

  @Override public int getItemCount() {
    return urls.size();
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ImageView image = new ImageView(parent.getContext());
    image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return new RecyclerView.ViewHolder(image) {
    };
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ImageView image = (ImageView) holder.itemView;
    String url = urls.get(position);
    Picasso picasso = picasso(image.getContext());
    // The placeholder's picture shows first, then stays while the photo loads and if it fails.
    Callback loadPhoto = new Callback.EmptyCallback() {
      @Override public void onSuccess() {
        picasso.load(url).noPlaceholder().into(image);
      }

      @Override public void onError(Exception e) {
        onSuccess();
      }
    };
    if (StringUtils.hasLength(placeholderUrl)) {
      picasso.load(placeholderUrl).into(image, loadPhoto);
    } else {
      loadPhoto.onSuccess();
    }
    image.setOnClickListener(v -> {
      if (onClickListener != null) {
        onClickListener.accept(position, url);
      }
    });
  }

  /**
   * Built from a Context: Picasso.get() needs Picasso's own provider, which the app does not merge.
   */
  private static synchronized Picasso picasso(Context context) {
    if (picasso == null) {
      picasso = new Picasso.Builder(context.getApplicationContext()).build();
    }
    return picasso;
  }
}
