package it.calroro.coloridea.paint_section

/**
 * An enumerator for the different types of brushes
 */
enum class BrushType {
    /**
     * Ordinals follow declaration order, so reordering changes each value.
     */
    PENCIL,

    SPRAY,

    BUCKET
}
