/*
 * Reads alias, nodeId, name, prefix and image from the intent and fills the header views. It loads
 * the image from the first source that applies. If a node in the tree has that id, its HTML is
 * shown in a WebView. The lookup walks the whole tree from ControllerApp's root. When no node
 * matches, or NodeReader has no data for the node's path, the web view stays empty.
 */
package com.prilano.systems.views.Home;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Text screen of one item of the home and search image pagers: its image, its name and the HTML of
 * its world node (found by node id) in the current language.
 */
public class DisplayTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_text);

        String alias = getIntent().getStringExtra("alias");
        String nodeId = getIntent().getStringExtra("nodeId");
        String name = getIntent().getStringExtra("name");
        String prefix = getIntent().getStringExtra("prefix");
        String image = getIntent().getStringExtra("image");

        findViewById(R.id.display_text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves like the system back button.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.display_text_alias)).setText(alias);
        ((TextView) findViewById(R.id.display_text_name)).setText(name);
        loadImage((ImageView) findViewById(R.id.display_text_image),
                (ProgressBar) findViewById(R.id.display_text_progress), prefix, nodeId, image);

        // Without a loaded tree there is nothing to search, and the text part is skipped.
        Nodo nodo = ControllerApp.getNodoRoot() == null ? null : findNodeById(ControllerApp.getNodoRoot(), nodeId);
        if (nodo != null) {
            JSONObject nodeDataFile = NodeReader.getInstance().getNodeForPath(nodo.getPath());
            if (nodeDataFile != null) {
                WebView webView = findViewById(R.id.display_text_web);
                // The base URL is the global image prefix plus the node path, so relative links
                // and images in the HTML resolve against that path.
                webView.loadDataWithBaseURL(ControllerApp.getPrefijoGlobalImgs() + nodo.getPath(),
                        NodeReader.getInstance().getNodeHTML(nodeDataFile), "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * The same three places the pager adapters look: the saved copy in the files dir, the bundled
     * reduced content, then the thumbnail URL (which getPicture saves under the file name).
     */
    private void loadImage(ImageView imageView, ProgressBar progressBar, String prefix, String nodeId, String image) {
        // A copy already saved in the files dir is preferred over every other source.
        String imagePath = getFilesDir() + "/" + image;
        if (new File(imagePath).exists()) {
            Glide.with(this).load(imagePath).fitCenter().into(imageView);
        } else if (Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + nodeId + "/" + image))
                    .fitCenter()
                    .into(imageView);
        } else {
            // Otherwise the URL is THUMBNAILS_URL + prefix + "/" + nodeId + "/" + image. For
            // example, prefix p, id 12 and image a.jpg give THUMBNAILS_URL followed by p/12/a.jpg.
            String imageUrl = Constants.THUMBNAILS_URL + prefix + "/" + nodeId + "/" + image;
            Utils.getPicture(this, image, imageUrl, imageView, false, progressBar);
        }
    }

    /**
     * Depth-first search that tests nodo itself first, then its children in order. It returns the
     * first node whose id equals id, or null when none does. A null id matches nothing, because
     * equals(null) is false.
     */
    private static Nodo findNodeById(Nodo nodo, String id) {
        if (nodo.getId() != null && nodo.getId().equals(id)) {
            return nodo;
        }
        for (Nodo hijo : nodo.getChildrens()) {
            Nodo encontrado = findNodeById(hijo, id);
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }
}
