/*
 * Gives the form-specific variable mapping of a standard form by its form number. Only the
 * investigation record and the review file have one; any other form, including the pre-activity
 * person form, gets null and the callers fall back to the common mapping and the extension plugin.
 * A new mapping is made on every call, so no state is shared between exports.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import java.util.function.Supplier;

import com.google.common.collect.ImmutableMap;

/**
 * 制式文件模板变量映射工厂
 */
public class StdTplMappingFactory {

    /**
     * 表单标识 -> 变量映射
     */
    private static final ImmutableMap<String, Supplier<StdTplDoVarMapping>> MAPPINGS =
            ImmutableMap.<String, Supplier<StdTplDoVarMapping>>builder()
                    // 考察记录：谈话分组情况
                    .put("soecadm_invrecord", InvRecordDownMapping::new)
                    // 审核档案：现任职
                    .put("soecadm_reviewfile", ReviewFileMapping::new)
                    .build();

    private StdTplMappingFactory() {
    }

    /**
     * 根据表单标识获取变量映射，没有专属映射时返回null
     *
     * @param formId 表单标识
     * @return 变量映射或null
     */
    public static StdTplDoVarMapping getInstance(String formId) {
        if (formId == null) {
            return null;
        }
        Supplier<StdTplDoVarMapping> supplier = MAPPINGS.get(formId);
        return supplier == null ? null : supplier.get();
    }
}
