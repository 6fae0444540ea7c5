/* Stand-in for the sibling module's Word template repository (not the real one). Word templates are rows of
 * the stand-in entity soebs_wordfiletmp in standin.Store: id, name, number, ismultiperson, enable ("0" =
 * off), bosprinttemplate (the bound print-template record, whose printtplid is the platform print
 * template). loadForStdTpls gives the enabled templates bound to the given print template ids. */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;

public class WordFileTmpRepository {

    private static final WordFileTmpRepository INSTANCE = new WordFileTmpRepository();

    public static WordFileTmpRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadForStdTpls(List<Long> bosPrintTplIds) {
        return HrpiRows.array(HrpiRows.rows("soebs_wordfiletmp", row -> !"0".equals(row.getString("enable"))
            && HrpiRows.refIn(row, "bosprinttemplate.printtplid", bosPrintTplIds)));
    }
}
