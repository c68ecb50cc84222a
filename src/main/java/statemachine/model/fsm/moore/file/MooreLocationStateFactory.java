package statemachine.model.fsm.moore.file;

import statemachine.interfaces.model.LocationFactory;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.MooreLocationState;

/**
 * Makes a MooreLocationState with the presentation location's id and its "descriptor" and "output"
 * attributes; used for Moore and FA models.
 */
public class MooreLocationStateFactory implements LocationFactory<MooreLocationState> {

    @Override
    public MooreLocationState composeFromPresentationModel(GraphLocation graphLocation) {
        return new MooreLocationState(graphLocation.getId(), graphLocation.getAttributes().get("descriptor"),
                new OutputAction(graphLocation.getAttributes().get("output")));
    }
}
