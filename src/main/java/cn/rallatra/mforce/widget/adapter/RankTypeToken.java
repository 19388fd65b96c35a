/*
 * Gson type token for ArrayList<RankItem>: as a subclass it keeps the generic element type for
 * parsing, and it stores the creating fragment.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.RankItem;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class RankTypeToken extends TypeToken<ArrayList<RankItem>> {
    final RankListFragment owner;

    RankTypeToken(RankListFragment rankList) {
        super();
        owner = rankList;
    }
}
