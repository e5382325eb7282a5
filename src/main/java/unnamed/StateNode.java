/*
 * Runs a sequence of UnitController steps as a node in a chain of parent nodes. While the state is
 * 1, evaluate updates the current step and moves on when it returns 3. The result is this node's
 * state ANDed with the parent's evaluation, which also advances the parent's steps. transitionTo
 * sets a state and, for 1, restarts the current step here and in every ancestor.
 */
package unnamed;

public final class StateNode {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    public StateNode parent;

    public UnitController[] steps;

    public int index;

    public int state;

    /**
     * Advances the current step and returns this node's state masked with its parents' states.
     */
    public final int evaluate() {
        for (;;) {
            switch (state) {
            case 1:

                if (index == 0) {
                    if (steps[index].update() == 3) {
                        // A first step that ends without handing over (UnitController.setState(2))
                        // starts the next one; otherwise the others have played and the node ends.
                        if (steps.length > 1 && steps[1].state == 0) {
                            index = 1;
                            steps[1].setState(1);
                        } else {
                            transitionTo(2);
                        }
                    }
                } else {
                    // When a later step finishes and it was the last one, index returns to 0 and
                    // the state stays 1, so the next call updates the first step again.
                    if (steps[index].update() == 3) {
                        index += 1;

                        if (index < steps.length) {
                            steps[index].setState(1);
                        } else {
                            index = 0;

                            break;
                        }
                    }
                }

                break;

            default:
            }

            // e.g. state 1 with a parent evaluating to 2 gives 1 & 2 = 0.
            return parent != null ? (state & parent.evaluate()) : state;
        }
    }

    public final void transitionTo(int newState) {
        for (StateNode node = this;;) {
            node.state = newState;

            // Only state 1 climbs to the parent; 2 and any other value set this node alone.
            switch (newState) {
            case 1:
                node.steps[node.index].setState(1);

                if (node.parent != null) {
                    newState = 1;
                    node = node.parent;
                } else {
                    return;
                }

                break;

            case 2:
                return;

            default:
                return;
            }
        }
    }
}
