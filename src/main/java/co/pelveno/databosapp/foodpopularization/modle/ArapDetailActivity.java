package co.pelveno.databosapp.foodpopularization.modle;

import android.widget.BaseAdapter;

import co.pelveno.databosapp.foodpopularization.adapter.ArapDetailAdapter;

import com.alibaba.fastjson.JSONArray;

/**
 * 往来单位明细: the ledger of one trading unit, extras "idx" and "unitName", shown like an account's
 * journal.
 */
public class ArapDetailActivity extends CashBankDetailActivity {
    @Override
    protected String path() {
        return "/api/arap/item/detail.json";
    }

    @Override
    protected String titleExtra() {
        return "unitName";
    }

    @Override
    protected BaseAdapter createAdapter(JSONArray rows) {
        return new ArapDetailAdapter(rows, this);
    }
}
