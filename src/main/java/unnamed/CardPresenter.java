package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.drabeza.tvexplorer.views.FileCardView;

/**
 * Leanback presenter of the grid cards: each item (a File or a Menu entry) is shown by a
 * FileCardView, whose long click goes to LongClickManager.
 */
public class CardPresenter extends Presenter {

    private final Context context;

    public CardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FileCardView card = new FileCardView(context);
        card.setOnLongClickListener(LongClickManager.getInstance());
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((FileCardView) viewHolder.view).updateUi(item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
