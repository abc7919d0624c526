/*
 * Shows one sticker category as a two-column grid inside the sticker activity. onCreate reads a
 * category index string under "id" and a tab list under "mylist" from the fragment arguments.
 * onCreateView parses that string as an index into the tab list and gives that tab's sticker paths
 * to a StickerAdapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordetix.camera.pipcamera.R;
import com.tordetix.camera.pipcamera.activity.Sticker_Add_Activity;
import com.tordetix.camera.pipcamera.utils.Tab_Data;

import java.util.ArrayList;

public final class StickerFragment extends Fragment {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    String categoryId;

    ArrayList<Tab_Data> tabs;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.sticker_fragment,container,false);
        this.recyclerView = this.rootView.findViewById(R.id.gridSticker);
        this.layoutManager = new GridLayoutManager(getContext(), 2);
        this.recyclerView.setLayoutManager(this.layoutManager);



        // categoryId must parse as a decimal index within tabs, or parseInt or get throws. The
        // host activity must be a Sticker_Add_Activity, or the cast fails.
        recyclerView.setAdapter(new StickerAdapter((Sticker_Add_Activity) getActivity(), tabs.get(Integer.parseInt(categoryId)).getStickerpath(),categoryId,tabs));
        return this.rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() is null, categoryId and tabs stay null.
        if (getArguments() != null) {
            categoryId = getArguments().getString("id");
            // Unchecked cast: the value stored under "mylist" must be an ArrayList holding
            // Tab_Data items.
            tabs = (ArrayList) getArguments().getSerializable("mylist");
        }
    }
}
