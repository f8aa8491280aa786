/*
 * Reads story entries from the bundled DataTruyen.xml asset into Song objects, then passes a
 * rebuilt copy to a LoadCallback. load parses the XML on the calling thread. It then starts a
 * background thread that calls onLoadStart and then either onError or onLoaded. The callbacks
 * therefore run off the caller's thread, and a listener must move to the main thread before
 * touching views.
 */
package com.mt.myapplication.adapter;

import android.content.Context;

import com.mt.myapplication.model.Song;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoryLoader {
    private Context context;
    private ArrayList<Song> stories = new ArrayList<>();
    private LoadCallback callback;

    public interface LoadCallback {
        void onLoadStart();
        void onLoaded(List<Song> songs);
        void onError();
    }

    /**
     * Implements every callback as a no-op, so a subclass overrides only the events it handles.
     */
    public static class EmptyLoadCallback implements LoadCallback {

        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoaded(List<Song> songs) {

        }

        @Override
        public void onError() {

        }
    }

    public StoryLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the text of the first child node of the first descendant element with this tag. A
     * missing tag or an empty element makes it throw a NullPointerException. parseXml catches
     * that, which ends the parse with only the entries read before it.
     */
    private static String getTagText(String element, Element dse) {
        return dse.getElementsByTagName(element).item(0).getChildNodes().item(0).getNodeValue();
    }

    private void buildList() {
        if (callback != null) {
            callback.onLoadStart();
        }

        // A null content resolver counts as failure: onError follows onLoadStart, and onLoaded is
        // not called.
        if (context.getContentResolver() == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        String authorName, url;
        List<Song> musicItems = new ArrayList<>();
        int i = 0;
        while (i < stories.size()) {
            url = stories.get(i).getPath();
            String title = stories.get(i).getTitle();
            authorName = stories.get(i).getArtist();
            // Each copy gets a fixed 100000 as the fourth argument and its position in stories as
            // the last, in place of the 10 and the element index set during parsing.
            musicItems.add(new Song(title, authorName, url, 100000, i));
            i++;
        }
        if (callback != null) {
            callback.onLoaded(musicItems);
        }
    }

    public void parseXml() {
        // The try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (InputStream inputStream = context.getAssets().open("DataTruyen.xml")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);

            doc.getDocumentElement().normalize();
            NodeList items = doc.getElementsByTagName("truyen");

            // i counts over the matched truyen elements and is passed as the song's last
            // constructor argument.
            for (int i = 0; i < items.getLength(); i++) {
                String title, url, authorName;
                Node node = items.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element dse = (Element) node;
                    title = getTagText("title", dse).trim();
                    authorName = getTagText("authorName", dse).trim();
                    url = getTagText("urlAudio", dse).trim();
                    stories.add(new Song(title, authorName, url, 10, i));
                }
            }
        } catch (Exception e) {
            // Any failure, from a missing asset to a malformed entry, is only printed; stories
            // keeps whatever was added before it.
            e.printStackTrace();
        }
    }

    public void load() {
        parseXml();
        // Only buildList runs on the new thread, and parseXml has already returned, so stories is
        // complete before the thread reads it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                buildList();
            }
        });

        thread.start();
    }

}
