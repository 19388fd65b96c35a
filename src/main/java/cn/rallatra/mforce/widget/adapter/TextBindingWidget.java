/*
 * Container widget that shows the fields of one client record. As each child is added, a textShow
 * child with a "value" property is indexed by that value as a field alias. On first show, if the
 * args carry "bt_client_id", a ClientDataLoader request is started through a LoadingHelper that
 * has this widget as its listener. onResponse then writes the first row's matching fields into
 * those children, and release frees the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.ClientDataLoader;
import cn.rallatra.mforce.logic.transport.data.TableRowsResp;
import cn.rallatra.mforce.utils.LoadingAdapter;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.ContainerWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class TextBindingWidget extends ContainerWidget implements ResponseListener {

    private LoadingHelper dataLoader;
    /**
     * Set on the first onShow before the args are checked, so a missing client id is not retried
     * on later shows.
     */
    private boolean        loaded;

    /**
     * Maps each field alias to its child widget. It is null until a qualifying child is added. A
     * second child with the same alias replaces the first, so only the last one is filled.
     */
    private HashMap<String, TextShowWidget> textViews;

    @Override
    protected final View loadView( View convertView, LayoutInflater inflater, ViewGroup container ) {

        // Inflation and setup happen only for a new view; a recycled convertView is returned as it
        // is.
        if ( convertView == null ) {

            convertView = inflater.inflate( R.layout.widget_view_list, container, false );
            setContainer( (ViewGroup) convertView.findViewById( R.id.widget_container ) );

            Resources res = convertView.getResources();
            
            // Keeps the other three paddings and replaces only the bottom padding with the
            // dimension resource.
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), res.getDimensionPixelSize(R.dimen.widget_account_status_list_padding_bottom));
            getWidgetContext().setBackground( res.getDrawable( R.drawable.bg_window ) );

        }

        return convertView;
    }

    @Override
    public final void onResponse( Response response ) {

        TableRowsResp data = (TableRowsResp) response.getData();

        // With no registered text children there is nothing to fill, so the response is ignored.
        if ( textViews == null || textViews.isEmpty() ) {
            return;
        }

        JsonObject obj = null;
        if ( data != null ) {

            JsonArray rows = data.getRows();

            // Only the first row is read, and only when it is a JSON object. Otherwise obj stays
            // null and every field is set to empty text.
            if ( rows != null && rows.size() > 0 ) {
                JsonElement rowEle = rows.get( 0 );
                if ( rowEle.isJsonObject() ) {
                    obj = rowEle.getAsJsonObject();
                }
            }

        }

        for ( Map.Entry<String, TextShowWidget> textViewEntry : textViews.entrySet() ) {

            final String fieldAlias = textViewEntry.getKey();
            final TextShowWidget   textView   = textViewEntry.getValue();

            String fieldValue = null;
            if ( obj != null && obj.has( fieldAlias ) ) {
                JsonElement fieldEle = obj.get( fieldAlias );
                // Objects, arrays and JSON null are not shown. A missing or non-primitive field
                // becomes the empty string, which also clears text left from an earlier response.
                if ( fieldEle.isJsonPrimitive() ) {
                    fieldValue = fieldEle.getAsString();
                }
            }

            if ( fieldValue == null ) {
                fieldValue = "";
            }

            textView.setText( fieldValue );

        }

    }

    @Override
    protected final void onChildAdded( Widget child ) {

        super.onChildAdded( child );

        if ( "textShow".equals( child.getWidgetType() ) ) {

            PropertyBag pb = child.getProperty();

            String fieldAlias = null;
            if ( pb.has( "value" ) ) {
                fieldAlias = pb.getString( "value" );
            }

            // A textShow child without a non-empty alias is still added by super but is never
            // filled.
            if ( StringUtils.isEmpty( fieldAlias ) ) {
                return;
            }

            if ( textViews == null ) {
                textViews = new HashMap<>();
            }

            // The cast requires every child of type "textShow" to be a TextShowWidget.
            textViews.put( fieldAlias, (TextShowWidget) child );

        }
    }

    @Override
    protected final void release(){
        super.release();
        if ( dataLoader != null ) {
            dataLoader.release();
            dataLoader = null;
        }
    }

    @Override
    protected final void onShow() {

        super.onShow();

        // the data is requested only once
        if ( loaded == true ) {
            return;
        }

        loaded = true;
        WidgetContext wcxt = getWidgetContext();

        Bundle args = wcxt.getArgs();

        if ( args != null ) {
            String filter  = args.getString( "bt_client_id" );
            if ( filter != null ) {

                // Defaults to false when the flag is absent and is passed to the loader with the
                // client id.
                boolean flag = args.getBoolean( "bt_is_company_id", false );
                dataLoader = new LoadingHelper( wcxt, this );
                dataLoader.start();
                LoadingAdapter loadingAdapter = new LoadingAdapter( wcxt.getContext() );
                dataLoader.setAdapter( loadingAdapter );

                // The RequestCallback wraps the helper, which was created with this widget as its
                // listener. When load returns true, the loading display is turned off.
                if( new ClientDataLoader( wcxt.getContext() ).load( filter, flag, new RequestCallback( dataLoader ) ) ){
                    loadingAdapter.setShowLoading( false );
                }

            }
        }

    }


}
