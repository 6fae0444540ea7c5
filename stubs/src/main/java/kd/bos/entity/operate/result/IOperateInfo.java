/* Stand-in for the platform's operation message (not the real one). */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
