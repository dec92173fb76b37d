// Stand-in for Cling 2.x (org.fourthline.cling.model.action.ActionExecutor), not served: what
// carries out the actions of one service, reading the invocation's inputs and setting its
// outputs or its failure.
package org.fourthline.cling.model.action;

public interface ActionExecutor {

    void execute(ActionInvocation invocation);
}
