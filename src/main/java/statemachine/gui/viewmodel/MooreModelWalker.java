/*
 * Drives a Moore model one step at a time for the view layer, around one walker fixed at
 * construction. The deterministic flag records which walker subtype was built, and every operation
 * casts by it. A transition step is found by looking up the current location's transitions for an
 * input and matching the destination id before stepping. Comparison needs two deterministic
 * walkers and turns the resulting trace difference into a ModelDiff.
 */
package statemachine.gui.viewmodel;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Random;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreDetModel;
import statemachine.model.fsm.moore.MooreNonDetModel;
import statemachine.model.fsm.moore.util.Compare;
import statemachine.model.fsm.moore.util.TraceDiff;
import statemachine.model.fsm.moore.walker.MooreBaseWalker;
import statemachine.model.fsm.moore.walker.MooreDetWalker;
import statemachine.model.fsm.moore.walker.MooreNonDetRandomWalker;

/**
 * steps through a Moore model, backed by a {@link MooreDetWalker} for a deterministic model or a
 * {@link MooreNonDetRandomWalker} for a nondeterministic one. a transition step is chosen by its
 * input and destination location.
 */
final class MooreModelWalker implements ModelWalker {
  private final MooreBaseWalker<?> walker;
  /**
   * Must match the walker's concrete type, since each cast below trusts it; true only for the
   * MooreDetWalker built from a MooreDetModel.
   */
  private final boolean deterministic;

  MooreModelWalker(MooreDetModel model) {
    this.walker = new MooreDetWalker(model);
    this.deterministic = true;
  }

  MooreModelWalker(MooreNonDetModel model, Random random) {
    this.walker = new MooreNonDetRandomWalker(model, random);
    this.deterministic = false;
  }

  @Override
  public String getCurrentLocationId() {
    return walker.getLocation().getId();
  }

  @Override
  public ImmutableSet<InputAction> getInputAlphabet() {
    return walker.getModel().getInputAlphabet();
  }

  @Override
  public boolean checkInputPossible(InputAction input) {
    // The flag picks which subtype's method is called; the answer comes from the current location
    // of the walker.
    return deterministic
        ? ((MooreDetWalker) walker).checkInputPossible(input)
        : ((MooreNonDetRandomWalker) walker).checkInputPossible(input);
  }

  @Override
  public Optional<OutputAction> stepInput(InputAction input) {
    return deterministic
        ? ((MooreDetWalker) walker).stepInput(input)
        : ((MooreNonDetRandomWalker) walker).stepInput(input);
  }

  @Override
  public Optional<OutputAction> stepTransitionInput(InputAction input, String destinationLocationId) {
    // Candidates are the model's transitions out of the walker's current location on this input;
    // the walker is not moved until a match is found.
    final InputMooreTransition transition =
        findTransition(
            walker.getModel().getModelTransitions(walker.getLocation(), input), destinationLocationId);
    final OutputAction output =
        deterministic
            ? ((MooreDetWalker) walker).stepTransition(transition)
            : ((MooreNonDetRandomWalker) walker).stepTransition(transition);
    return Optional.of(output);
  }

  private static InputMooreTransition findTransition(
      ImmutableSet<InputMooreTransition> candidates, String destinationLocationId) {
    // If several candidates reach the same destination, whichever the set yields first is used;
    // with none, the exception below leaves the walker where it was.
    for (final InputMooreTransition candidate : candidates) {
      if (candidate.getDestination().getId().equals(destinationLocationId)) {
        return candidate;
      }
    }
    throw new IllegalArgumentException(
        "no transition to '" + destinationLocationId + "' among the candidates");
  }

  @Override
  public void resetState() {
    walker.resetState();
  }

  @Override
  public void setStartLocation(String locationId) {
    walker.setStartLocation(resolveLocation(walker.getModel().getLocations(), locationId));
  }

  private static MooreLocationState resolveLocation(
      ImmutableSet<MooreLocationState> locations, String locationId) {
    for (final MooreLocationState location : locations) {
      if (location.getId().equals(locationId)) {
        return location;
      }
    }
    throw new IllegalArgumentException("no such location: " + locationId);
  }

  @Override
  public ModelDiff compareTo(ModelWalker other) {
    // The other walker must also be a MooreModelWalker or this cast throws ClassCastException.
    final MooreModelWalker otherWalker = (MooreModelWalker) other;
    if (!deterministic || !otherWalker.deterministic) {
      throw new UnsupportedOperationException(
          "Compare requires both models to be computed input-deterministic");
    }
    final MooreDetModel model1 = ((MooreDetWalker) walker).getModel();
    final MooreDetModel model2 = ((MooreDetWalker) otherWalker.walker).getModel();
    // Only the first model's input alphabet is passed as the inputs to compare on.
    final TraceDiff diff = Compare.compare(model1, model2, model1.getInputAlphabet());
    // A null diff is read as the two models showing no difference.
    if (diff == null) {
      return ModelDiff.equal();
    }
    if (diff.discriminatingInput != null) {
      return ModelDiff.diverging(diff.inputsSimular, diff.discriminatingInput);
    }
    // without an explicit discriminating input, the last input of the list is taken as it
    if (diff.inputsSimular.isEmpty()) {
      // With no inputs at all there is nothing to split off, so the discriminating input stays
      // null.
      return ModelDiff.diverging(diff.inputsSimular, null);
    }
    // For inputsSimular [a, b, c], last is 2, so the prefix is [a, b] and c becomes the
    // discriminating input.
    final int last = diff.inputsSimular.size() - 1;
    final InputAction discriminatingInput = diff.inputsSimular.get(last);
    return ModelDiff.diverging(diff.inputsSimular.subList(0, last), discriminatingInput);
  }
}
