/*
 * Loads native ads from the GDT SDK only through reflection, and reports every failure, including
 * a missing SDK, to AdLoadListener. loadAd builds a dynamic proxy for the SDK's listener
 * interface, constructs the SDK ad object with the app id and key from string resources, and asks
 * for adNum ads. When the proxy receives the loaded callback, it keeps the raw SDK objects in list
 * and passes AdBean copies to the listener. onExposured and adClick later match raw objects by
 * image URL to forward exposure and click events, so they only act after a load has filled list.
 */
package com.android.comicsisland.advert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.Logger;
import com.manga.hotoon.comics.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class GDTAdvert implements AdInterface {

    private Context context;
    private String appId;
    private String appKey;
    private AdLoadListener listener;
    /**
     * Raw SDK ad objects from the latest load; replaced on each load and searched by onExposured
     * and adClick.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * AdBean copies of the items in list that could be converted; an item whose getters fail is
     * left out, so this list can be shorter than list.
     */
    private List<Object> adList = new ArrayList<>();

    public GDTAdvert(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
        appId = context.getString(R.string.i_appid);
        appKey = context.getString(R.string.i_collection_id);
    }

    @Override
    public void loadAd(int adNum) {
        try{
            // The GDT SDK is optional, so its listener is implemented through a reflection proxy
            Class<?> listenerClass = Class.forName("com.qq.e.gdtnativead.GDTNativeAd$GDTNativeAdListener");
            // Every interface method arrives in invoke, which dispatches on the method name and
            // returns 0 for all of them.
            Object adListener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Logger.log("AdDebug","invoke=============invoke");
                    if (method.getName().equals("onGDTNativeAdLoaded")) {
                        Logger.log("AdDebug","invoke=============onGDTNativeAdLoaded");
                        // Both lists are cleared first, so each load replaces the previous ads
                        // instead of adding to them.
                        list.clear();
                        adList.clear();
                        list.addAll((List<Object>) args[0]);
                        for (int i = 0; i < list.size(); i++) {
                            AdBean bean = getAd(list.get(i));
                            if (bean != null) {
                                adList.add(bean);
                            }
                        }
                        // Loading zero convertible ads is reported as a failure with code 0, the
                        // same code used for the reflection errors below.
                        if (!adList.isEmpty() && listener != null) {
                            listener.adLoadComplete(adList);
                        } else if (listener != null) {
                            listener.adLoadFail(0);
                        }
                    } else if(method.getName().equals("onGDTNativeAdFail")){
                        if (listener != null) {
                            // The SDK's error code comes in as the first argument and is unboxed
                            // from Integer.
                            listener.adLoadFail((Integer) args[0]);
                        }
                    } else if(method.getName().equals("onGDTNativeAdDataSetChanged")){

                    }
                    return 0;
                }
            });

            Class adClass = Class.forName("com.qq.e.gdtnativead.GDTNativeAd");
            // Looks up the constructor that takes (Context, String, String, listener interface);
            // any mismatch throws NoSuchMethodException, which is caught below.
            Constructor constructor = adClass.getConstructor(Context.class,String.class,String.class,listenerClass);
            Object gdtNativeAd = constructor.newInstance(context,appId,appKey,adListener);
            Method method = adClass.getMethod("loadAd",int.class);
            method.invoke(gdtNativeAd,adNum);
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (InstantiationException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        }
    }

    /**
     * Reads the image URL, description and title through the SDK object's getters. Returns null
     * for a null object or when any getter is missing or throws, so one bad item drops out instead
     * of failing the whole load.
     */
    public AdBean getAd(Object object) {
        if (object != null) {
            try {
                Class clazz = object.getClass();
                AdBean bean = new AdBean();
                Method getImgUrl = clazz.getMethod("getImgUrl");
                Method getDesc = clazz.getMethod("getDesc");
                Method getTitle = clazz.getMethod("getTitle");
                bean.imageUrl = (String) getImgUrl.invoke(object);
                bean.brief = (String) getDesc.invoke(object);
                bean.title = (String) getTitle.invoke(object);
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onExposured(View adView, String imageUrl) {
        // Compares imageUrl with each raw ad's getImgUrl and calls onExposured(View) on every
        // match, so two ads with the same image both get the call; an exception stops the loop at
        // that ad.
        if (!TextUtils.isEmpty(imageUrl) && !list.isEmpty()) {
            try {
                for (Object object : list) {
                    Class clazz = object.getClass();
                    if (imageUrl.equals(clazz.getMethod("getImgUrl").invoke(object))) {
                        clazz.getMethod("onExposured", View.class).invoke(object, adView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void adClick(View adView, String imageUrl) {
        // Same lookup as onExposured, but calls the no-argument onClicked on each matching ad.
        if (!TextUtils.isEmpty(imageUrl) && !list.isEmpty()) {
            try {
                for (Object object : list) {
                    if (imageUrl.equals(object.getClass().getMethod("getImgUrl").invoke(object))) {
                        object.getClass().getMethod("onClicked").invoke(object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
