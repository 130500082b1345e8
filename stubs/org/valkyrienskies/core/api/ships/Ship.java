// Stand-in for Valkyrien Skies' Ship: its id, transforms and ship-space box.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4dc;
import org.joml.primitives.AABBic;

public interface Ship {
    long getId();

    Matrix4dc getWorldToShip();

    Matrix4dc getShipToWorld();

    AABBic getShipAABB();
}
