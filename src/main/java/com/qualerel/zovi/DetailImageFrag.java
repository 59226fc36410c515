package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link android.support.v4.app.Fragment} subclass that displays an image and launches the DetailImages activity if clicked
 * Use the {@link DetailImageFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailImageFrag extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed when launching DetailImages from this fragment.
     */
    private static final int SHOW_DETAIL_IMAGES = 1;

    private String opt;
    private Integer d;
    private Integer position;
    private JSONObject imgs;

    public ViewGroup fragment_view;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DetailImageFrag.
     */
    public static DetailImageFrag newInstance(String opt,Integer d,Integer position, String s_imgs) {
        DetailImageFrag fragment = new DetailImageFrag();
        Bundle args = new Bundle();
        args.putString("opt",opt);
        args.putInt("d",d);
        args.putInt("position",position);
        // Passed as a JSON string because a Bundle cannot hold a JSONObject.
        args.putString("imgs", s_imgs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates fragments through this no-argument constructor and then restores the
     * arguments.
     */
    public DetailImageFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            opt = getArguments().getString("opt");
            // getInt returns 0 for a missing key.
            position = getArguments().getInt("position");
            d = getArguments().getInt("d");

            try {
                imgs = new JSONObject(getArguments().getString("imgs"));
            } catch (JSONException e) {
                // A parse failure leaves imgs null.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_detail_image,container,false);
        ImageView detail_image = (ImageView) fragment_view.findViewById(R.id.detail_image);
        // The image URL is built from opt and the d index.
        ImageLoader.getInstance().displayImage(Services.get_detail_img_url(opt, String.valueOf(d)), detail_image);
        ZLog.i("call from homepage", "homepage");
        detail_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent naav_intent = new Intent(getActivity(), DetailImages.class);
                // Forwards the same values so DetailImages opens on this image.
                naav_intent.putExtra("opt", opt);
                naav_intent.putExtra("position", position);
                naav_intent.putExtra("d", d);
                naav_intent.putExtra("imgs", imgs.toString());
                // Started from the fragment, so the result is routed back to this fragment rather
                // than only to the host activity.
                startActivityForResult(naav_intent, SHOW_DETAIL_IMAGES);
            }
        });
        return fragment_view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity does not implement the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no reference to the old activity remains. onButtonPressed then does
        // nothing.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
