/*
 * Ids of the preset data used when a democratic evaluation task is started in the evaluation
 * application: the message template, the message use scene and the evaluation scene.
 */
package kd.sihc.soecadm.common.constants.demeval;

public interface DemEvalOperateConstants {

    /**
     * 民主测评消息模板id
     */
    Long MSGTEMPLATE_ID = 1001L;

    /**
     * 民主测评消息使用场景id
     */
    Long USESCENE_ID = 1002L;

    /**
     * 民主测评场景id
     */
    Long EVALSCEN_ID = 1003L;
}
