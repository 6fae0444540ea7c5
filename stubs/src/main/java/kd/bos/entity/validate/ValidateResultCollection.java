/* Stand-in for the platform's validator results (not the real one). */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> errors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors.stream().allMatch(r -> r.getAllErrorInfo().isEmpty());
    }
}
