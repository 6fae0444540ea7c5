/* Stand-in for the platform's print work (not the real one): the print tasks with language and export type. */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintWork implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<PrintTask> taskList = new ArrayList<>();
    private String printLang;
    private String expType;

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }
}
