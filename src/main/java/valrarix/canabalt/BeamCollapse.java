package valrarix.canabalt;

import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;

/**
 * Drops an I-beam and its linked body once the beam has scrolled into view.
 */
public class BeamCollapse {
    
    private IBeamSection beam;
    private Body partner;
    private boolean collapsed;
    
    public void collapse() {
        if (collapsed) return;
        // Waits while the beam is still right of the visible area. Both bodies then fall together
        // at 90 (positive y is down).
        if (beam.position.x > -GameGlobals.scroll.x + GameGlobals.viewWidth) return;
        
        beam.velocity.y = 90.0f;
        beam.simulated = true;
        partner.velocity.y = 90.0f;
        partner.simulated = true;
        // Prevents a second trigger until setup is called again.
        collapsed = true;
    }
    
    public void setup(IBeamSection root, Body link) {
        this.beam = root;
        this.partner = link;
        collapsed = false;
    }

}
