/* Stand-in for the platform's client view proxy (not the real one): queues actions for the browser. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
