// Stand-in for the Bukkit API: Skull (1.8 material data of a skull block; the data value is the face it stands on).
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Skull extends MaterialData implements Directional {
    /**
     * Builds a SKELETON_SKULL, whereas Bukkit's no-argument Skull constructor uses the legacy
     * skull material.
     */
    public Skull() {
        super(Material.SKELETON_SKULL);
    }

    public Skull(BlockFace direction) {
        this();
        setFacingDirection(direction);
    }

    public Skull(Material type, byte data) {
        super(type, data);
    }

    @Override
    public void setFacingDirection(BlockFace face) {
        switch (face) {
            case NORTH:
                setData((byte) 2);
                break;
            case SOUTH:
                setData((byte) 3);
                break;
            case WEST:
                setData((byte) 4);
                break;
            case EAST:
                setData((byte) 5);
                break;
            default:
                setData((byte) 1);
        }
    }

    @Override
    public BlockFace getFacing() {
        switch (getData()) {
            case 2:
                return BlockFace.NORTH;
            case 3:
                return BlockFace.SOUTH;
            case 4:
                return BlockFace.WEST;
            case 5:
                return BlockFace.EAST;
            default:
                return BlockFace.SELF;
        }
    }

    @Override
    public Skull clone() {
        return (Skull) super.clone();
    }
}
