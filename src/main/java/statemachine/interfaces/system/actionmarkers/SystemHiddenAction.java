package statemachine.interfaces.system.actionmarkers;

// A system is allowed to have system-triggered transitions, but what are the
// transitions triggering? The transition needs actions, but what type?
public interface SystemHiddenAction {

}
