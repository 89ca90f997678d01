/*
 * Builds the catalogue of colouring packs and the pictures inside each one, as Imageitem values
 * made from a drawable resource, a label and a numeric pack id. getPack returns the pack list,
 * with at most one seasonal pack ahead of six fixed ones. Each id it hands out is a key:
 * getPackColoring turns it into that pack's pictures and getPackName turns it into a fixed
 * identifier. All three methods switch on the same ten ids, so adding or renumbering a pack means
 * changing each of them together. Only the bonus pack (99) reads stored state, from the default
 * shared preferences.
 */
package it.calroro.coloridea.paint_section.drawer_chooser

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import it.calroro.coloridea.R
import it.calroro.coloridea.utils.CheckoutApplication
import it.calroro.coloridea.utils.getCurrentMonth

/**
 * getPack and getPackName need no instance state. Only the bonus branch of getPackColoring writes
 * the two mutable fields, and it overwrites both on every such call. So one instance can be
 * reused, or a new one made per lookup, and either way gives the same result for the same
 * preferences.
 */
class PackManager {

    /**
     * Table of the 19 bonus pictures, rebuilt from scratch on every getPackColoring(…, 99) call.
     * Position matters because the stored gift level is used directly as an index into it. Being
     * lateinit, it is assigned only inside the bonus branch; a read before that branch had run
     * would throw UninitializedPropertyAccessException. The code here reads it only right after
     * filling it.
     */
    private lateinit var GiftColoring: ArrayList<Imageitem>
    /**
     * Default shared preferences, null until the bonus branch first runs and then kept on the
     * instance between calls. Kotlin cannot smart-cast a mutable nullable property after a null
     * check, so the reads below either pair a null test with !! or use ?. with an elvis default of
     * 0.
     */
    private var sharedpreferences: SharedPreferences? = null
    /**
     * Highest index of GiftColoring: the table holds 19 entries, indices 0 to 18, so capping the
     * gift level at 18 keeps GiftColoring[i] in bounds however large the stored level grows.
     * Adding or removing a gift picture moves that last index, and this value has to move with it.
     * Otherwise the loop stops short of the new last entry or indexes past the end.
     */
    private val LOCKCOLORING = 18

    /**
     * Returns a new list of pack entries, each with the pack's icon, its title read from the
     * activity's resources in the current locale, and the id that getPackColoring and getPackName
     * accept. The activity is used only for string lookup and is not kept. Example: if
     * getCurrentMonth returns "10", the result has 7 entries: halloween (5), then free drawing
     * (100), fruit (3), circus (4), pets (1), sea (2) and bonus (99). If it returns "2", no
     * seasonal branch matches and only the six fixed entries come back.
     */
    fun getPack(activity: Activity): ArrayList<Imageitem> {
        val packArray = ArrayList<Imageitem>()
        // Compares the returned string exactly against the literals listed, so a value in another
        // form, such as one with a leading zero, takes no branch. Values with no branch ("2", "5"
        // and "11" among them) add nothing. Each branch adds one entry, so at most one seasonal
        // pack appears, and when present it is always at index 0.
        when (getCurrentMonth()) {
            "1", "12" -> {
                // xmas pack, id 6, offered for "1" and "12"; getPackColoring lists 24 pictures for
                // this id.
                packArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_icon,
                        activity.resources.getString(R.string.xmas_pack), 6
                    )
                )

            }

            "4", "3" -> {
                // easter pack, id 7, offered for "3" and "4"; getPackColoring lists 24 pictures
                // for this id.
                packArray.add(
                    Imageitem(
                        R.drawable.easter_pack,
                        activity.resources.getString(R.string.easter_pack), 7
                    )
                )
            }

            "10" -> {
                // halloween pack, id 5, offered only for "10"; it maps to 15 pictures in
                // getPackColoring.
                packArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_icon,
                        activity.resources.getString(R.string.halloween_pack), 5
                    )
                )
            }

            "6", "7", "8", "9" -> {
                // summer pack, id 8, offered for "6" through "9", the widest window of the four;
                // it maps to 25 pictures.
                packArray.add(
                    Imageitem(
                        R.drawable.summer_pack,
                        activity.resources.getString(R.string.summer_pack), 8
                    )
                )
            }
        }
        // From here each entry is added unconditionally and in this order, so the fixed part of
        // the list is the same six packs whatever the month. Free drawing uses id 100, for which
        // getPackColoring returns four background drawables labelled with plain numbers instead of
        // localized titles.
        packArray.add(
            Imageitem(
                R.drawable.pennello,
                activity.resources.getString(R.string.freedrawing), 100
            )
        )
        // Fruit (3), circus (4), pets (1) and sea (2) follow. List position, not id order, decides
        // where each one sits, so reordering these calls reorders the result without touching any
        // id.
        packArray.add(
            Imageitem(
                R.drawable.fruit_pack_icon,
                activity.resources.getString(R.string.fruit_pack), 3
            )
        )
        packArray.add(
            Imageitem(
                R.drawable.circus_icon,
                activity.resources.getString(R.string.circus_pack), 4
            )
        )
        packArray.add(
            Imageitem(
                R.drawable.pets_icona,
                activity.resources.getString(R.string.pets_pack), 1
            )
        )
        packArray.add(
            Imageitem(
                R.drawable.sea_pack_icon,
                activity.resources.getString(R.string.sea_pack), 2
            )
        )
        // Bonus always comes last with id 99. Unlike the other packs, what getPackColoring returns
        // for it depends on stored preferences: anything from no pictures up to 18 gift pictures
        // plus 7 extras.
        packArray.add(
            Imageitem(
                R.drawable.bonus_icon,
                activity.resources.getString(R.string.bonus), 99
            )
        )
        // A new ArrayList is built on each call, so a caller may add to or reorder it without
        // affecting later calls.
        return packArray
    }

    /**
     * Returns a new list with each picture of one pack, in the order added below, each built from
     * a drawable, a label and the same pack id passed in. Ids without a branch, for instance 0 or
     * 9, match nothing and give an empty list, not an error. Only id 99 touches the instance's
     * fields or reads preferences; every other branch is a fixed table. Labels are resolved
     * through the activity's resources, except for the free drawing entries.
     */
    fun getPackColoring(activity: Activity, packID: Int): ArrayList<Imageitem> {
        val picturesArray = ArrayList<Imageitem>()

        // The cases are constants, so their order here does not affect which branch runs. Pets (1)
        // sits near the end and bonus (99) last without changing the lookup.
        when (packID) {
            // Free drawing: four background drawables whose labels are the literal strings "1" to
            // "4", not resource lookups, so they are the same in every locale. These entries carry
            // id 100, like the pack itself.
            100 -> {
                // texture3 is the first background, labelled "1". The labels in this branch equal
                // list position counted from 1, so inserting a background in the middle breaks
                // that sequence unless the later labels are renumbered.
                picturesArray.add(
                    Imageitem(
                        R.drawable.texture3,
                        "1",
                        100
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.white_cross,
                        "2",
                        100
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.white_snow,
                        "3",
                        100
                    )
                )
                // Fourth and last background, "4"; the list for id 100 always holds exactly these
                // four entries.
                picturesArray.add(
                    Imageitem(
                        R.drawable.white_glitter1,
                        "4",
                        100
                    )
                )
            }
            // Sea pack: 30 pictures. Labels repeat across different drawables (sea_pesci on three
            // entries, sea_nave on three, balena on two), so within this list the drawable id, not
            // the label, tells entries apart. The drawable numbers are not in ascending order; the
            // order of these calls is the list order.
            2 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_35,
                        activity.resources.getString(R.string.sea_pesci),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_30,
                        activity.resources.getString(R.string.sea_conchiglie),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_31,
                        activity.resources.getString(R.string.sea_polpo),
                        2
                    )
                )
                // The balena string used here also labels sea_pack_29 further down, so two entries
                // in this pack share one title.
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_41,
                        activity.resources.getString(R.string.balena),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_54,
                        activity.resources.getString(R.string.sea_mappa),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_55,
                        activity.resources.getString(R.string.sea_sub),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_37,
                        activity.resources.getString(R.string.sea_stella),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_50,
                        activity.resources.getString(R.string.sea_ancora),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_26,
                        activity.resources.getString(R.string.aragoste),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_27,
                        activity.resources.getString(R.string.cavaluccio),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_28,
                        activity.resources.getString(R.string.timone),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_29,
                        activity.resources.getString(R.string.balena),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_32,
                        activity.resources.getString(R.string.sea_seppia),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_33,
                        activity.resources.getString(R.string.sea_medusa),
                        2
                    )
                )
                // sea_pesci is used here after sea_pack_35 and again later for sea_pack_46, so a
                // lookup by label would find three matches in this pack.
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_34,
                        activity.resources.getString(R.string.sea_pesci),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_36,
                        activity.resources.getString(R.string.sea_tartaruga),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_38,
                        activity.resources.getString(R.string.sea_faro),
                        2
                    )
                )
                // sea_nave labels sea_pack_39, sea_pack_47 and sea_pack_58 alike.
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_39,
                        activity.resources.getString(R.string.sea_nave),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_40,
                        activity.resources.getString(R.string.sea_capitano),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_42,
                        activity.resources.getString(R.string.sea_delfini),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_43,
                        activity.resources.getString(R.string.sea_pesce),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_45,
                        activity.resources.getString(R.string.sea_pellicano),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_46,
                        activity.resources.getString(R.string.sea_pesci),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_47,
                        activity.resources.getString(R.string.sea_nave),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_48,
                        activity.resources.getString(R.string.sea_gabbiani),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_49,
                        activity.resources.getString(R.string.sea_squali),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_53,
                        activity.resources.getString(R.string.sea_marinai),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_56,
                        activity.resources.getString(R.string.sea_orientamento),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_57,
                        activity.resources.getString(R.string.sea_foche),
                        2
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.sea_pack_58,
                        activity.resources.getString(R.string.sea_nave),
                        2
                    )
                )
            }
            // Fruit pack: 16 pictures. Each label comes from the string resource named like its
            // drawable, and no two entries in this pack share a label.
            3 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_ananas,
                        activity.resources.getString(R.string.fruit_pack_ananas),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_anguria,
                        activity.resources.getString(R.string.fruit_pack_anguria),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_arancia,
                        activity.resources.getString(R.string.fruit_pack_arancia),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_banana,
                        activity.resources.getString(R.string.fruit_pack_banana),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_ciliege,
                        activity.resources.getString(R.string.fruit_pack_ciliege),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_fragola,
                        activity.resources.getString(R.string.fruit_pack_fragola),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_limoni,
                        activity.resources.getString(R.string.fruit_pack_limoni),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_mela,
                        activity.resources.getString(R.string.fruit_pack_mela),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_melograna,
                        activity.resources.getString(R.string.fruit_pack_melograna),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_mirtilli,
                        activity.resources.getString(R.string.fruit_pack_mirtilli),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_mora,
                        activity.resources.getString(R.string.fruit_pack_mora),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_passione,
                        activity.resources.getString(R.string.fruit_pack_passione),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_pera,
                        activity.resources.getString(R.string.fruit_pack_pera),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_pesca,
                        activity.resources.getString(R.string.fruit_pack_pesca),
                        3
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_uva,
                        activity.resources.getString(R.string.fruit_pack_uva),
                        3
                    )
                )
                // fruit_pack_limone is a separate drawable and string from fruit_pack_limoni
                // above, so both stay in the list as distinct entries.
                picturesArray.add(
                    Imageitem(
                        R.drawable.fruit_pack_limone,
                        activity.resources.getString(R.string.fruit_pack_limone),
                        3
                    )
                )
            }
            // Circus pack: 26 pictures, starting with circus_tendone. Two entries share the
            // circus_clown1 label, the one drawn from circus_clown2 and the one drawn from
            // circus_clown1, so titles alone do not identify them.
            4 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_tendone,
                        activity.resources.getString(R.string.circus_tendone),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_bici,
                        activity.resources.getString(R.string.circus_bici),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_cannone,
                        activity.resources.getString(R.string.circus_cannone),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_carosello,
                        activity.resources.getString(R.string.circus_carosello),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_cavallo,
                        activity.resources.getString(R.string.circus_cavallo),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_leone,
                        activity.resources.getString(R.string.circus_leone),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_trapezio,
                        activity.resources.getString(R.string.circus_trapezio),
                        4
                    )
                )
                // The circus_clown2 drawable is paired with the circus_clown1 string, which the
                // circus_clown1 drawable further down also uses.
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_clown2,
                        activity.resources.getString(R.string.circus_clown1),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_elefante,
                        activity.resources.getString(R.string.circus_elefante),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_foca,
                        activity.resources.getString(R.string.circus_foca),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_gabbie,
                        activity.resources.getString(R.string.circus_gabbie),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_giocoliere,
                        activity.resources.getString(R.string.circus_giocoliere),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_giraffe,
                        activity.resources.getString(R.string.circus_giraffe),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_fuochi,
                        activity.resources.getString(R.string.circus_fuochi),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_clown1,
                        activity.resources.getString(R.string.circus_clown1),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_lama,
                        activity.resources.getString(R.string.circus_lama),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_leoni,
                        activity.resources.getString(R.string.circus_leoni),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_mago,
                        activity.resources.getString(R.string.circus_mago),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_mongolfiere,
                        activity.resources.getString(R.string.circus_mongolfiere),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_orso,
                        activity.resources.getString(R.string.circus_orso),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_ruota,
                        activity.resources.getString(R.string.circus_ruota),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_scimmia,
                        activity.resources.getString(R.string.circus_scimmia),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_serpente,
                        activity.resources.getString(R.string.circus_serpente),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_tigre,
                        activity.resources.getString(R.string.circus_tigre),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_tiro,
                        activity.resources.getString(R.string.circus_tiro),
                        4
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.circus_vestiti,
                        activity.resources.getString(R.string.circus_vestiti),
                        4
                    )
                )
            }
            // Halloween pack: 15 pictures. halloween_pack_fantasma2 labels three drawables
            // (fantasma2, ghost, fantasma3) and halloween_pack_strega labels two (strega,
            // strega2), so the 15 entries carry 12 distinct labels.
            5 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_zucca,
                        activity.resources.getString(R.string.halloween_pack_zucca),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_strega,
                        activity.resources.getString(R.string.halloween_pack_strega),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_animali,
                        activity.resources.getString(R.string.halloween_pack_animali),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_caramelle,
                        activity.resources.getString(R.string.halloween_pack_caramelle),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_casa,
                        activity.resources.getString(R.string.halloween_pack_casa),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_fantasma2,
                        activity.resources.getString(R.string.halloween_pack_fantasma2),
                        5
                    )
                )
                // The ghost drawable takes the fantasma2 string, the second of its three uses.
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_ghost,
                        activity.resources.getString(R.string.halloween_pack_fantasma2),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_pipistrelli,
                        activity.resources.getString(R.string.halloween_pack_pipistrelli),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_stregone,
                        activity.resources.getString(R.string.halloween_pack_stregone),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_teschio,
                        activity.resources.getString(R.string.halloween_pack_teschio),
                        5
                    )
                )
                // strega2 reuses halloween_pack_strega, the label of the first strega entry.
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_strega2,
                        activity.resources.getString(R.string.halloween_pack_strega),
                        5
                    )
                )
                // fantasma3 is the third entry labelled halloween_pack_fantasma2.
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_fantasma3,
                        activity.resources.getString(R.string.halloween_pack_fantasma2),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_vampiro,
                        activity.resources.getString(R.string.halloween_pack_vampiro),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_vestiti,
                        activity.resources.getString(R.string.halloween_pack_vestiti),
                        5
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.halloween_pack_casa2,
                        activity.resources.getString(R.string.halloween_pack_casa2),
                        5
                    )
                )
            }
            // xmas pack: 24 pictures. Three labels are shared: xmas_pack_palla1 (palla1, palla2),
            // xmas_pack_palle (palle2, palle) and xmas_pack_slitta (slitta2, slitta). So the 24
            // entries show 21 distinct labels.
            6 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_palla1,
                        activity.resources.getString(R.string.xmas_pack_palla1),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_albero,
                        activity.resources.getString(R.string.xmas_pack_albero),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_babbo,
                        activity.resources.getString(R.string.xmas_pack_babbo),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_calza,
                        activity.resources.getString(R.string.xmas_pack_calza),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_campane,
                        activity.resources.getString(R.string.xmas_pack_campane),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_candela,
                        activity.resources.getString(R.string.xmas_pack_candela),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_casa,
                        activity.resources.getString(R.string.xmas_pack_casa),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_palle2,
                        activity.resources.getString(R.string.xmas_pack_palle),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_fuoco,
                        activity.resources.getString(R.string.xmas_pack_fuoco),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_slitta2,
                        activity.resources.getString(R.string.xmas_pack_slitta),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_fiocchi,
                        activity.resources.getString(R.string.xmas_pack_fiocchi),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_pacchi,
                        activity.resources.getString(R.string.xmas_pack_pacchi),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_paese,
                        activity.resources.getString(R.string.xmas_pack_paese),
                        6
                    )
                )
                // palla2 takes the xmas_pack_palla1 string, the same one as the first entry.
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_palla2,
                        activity.resources.getString(R.string.xmas_pack_palla1),
                        6
                    )
                )
                // xmas_pack_palle shares its label with xmas_pack_palle2, added earlier.
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_palle,
                        activity.resources.getString(R.string.xmas_pack_palle),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_porta,
                        activity.resources.getString(R.string.xmas_pack_porta),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_pupazzo,
                        activity.resources.getString(R.string.xmas_pack_pupazzo),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_renna,
                        activity.resources.getString(R.string.xmas_pack_renna),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_stecche,
                        activity.resources.getString(R.string.xmas_pack_stecche),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_vestiti,
                        activity.resources.getString(R.string.xmas_pack_vestiti),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_vischio,
                        activity.resources.getString(R.string.xmas_pack_vischio),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_zenzi,
                        activity.resources.getString(R.string.xmas_pack_zenzi),
                        6
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_candele,
                        activity.resources.getString(R.string.xmas_pack_candele),
                        6
                    )
                )
                // The closing xmas_pack_slitta entry shares its label with xmas_pack_slitta2,
                // added earlier.
                picturesArray.add(
                    Imageitem(
                        R.drawable.xmas_pack_slitta,
                        activity.resources.getString(R.string.xmas_pack_slitta),
                        6
                    )
                )
            }
            // Easter pack: 24 pictures with 9 distinct labels. easter_eggs alone labels nine
            // drawables, and easter_pulcino four. The pack also uses pets_coniglio (four entries)
            // and pets_gallina (one) from the pets pack's strings, so a change to those strings
            // shows up in both packs.
            7 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene3,
                        activity.resources.getString(R.string.easter_flowers),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs3,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_pulcino3,
                        activity.resources.getString(R.string.easter_pulcino),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs5,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene4,
                        activity.resources.getString(R.string.easter_coccinella),
                        7
                    )
                )
                // pets_coniglio here is the same string the pets pack uses for its own
                // pets_coniglio drawable.
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_rabbit1,
                        activity.resources.getString(R.string.pets_coniglio),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_agnello,
                        activity.resources.getString(R.string.easter_agnello),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs1,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_colomba,
                        activity.resources.getString(R.string.easter_colomba),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene1,
                        activity.resources.getString(R.string.easter_pulcino),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs2,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene2,
                        activity.resources.getString(R.string.pets_coniglio),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs4,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                // easter_fiori shares easter_flowers with easter_scene3, the first entry of this
                // pack.
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_fiori,
                        activity.resources.getString(R.string.easter_flowers),
                        7
                    )
                )
                // The gallina label comes from the pets strings, like the coniglio entries in this
                // pack.
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_gallina,
                        activity.resources.getString(R.string.pets_gallina),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs8,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_pulcino1,
                        activity.resources.getString(R.string.easter_pulcino),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs6,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene5,
                        activity.resources.getString(R.string.pets_coniglio),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_eggs7,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_pulcino2,
                        activity.resources.getString(R.string.easter_pulcino),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_rabbit2,
                        activity.resources.getString(R.string.pets_coniglio),
                        7
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_bell,
                        activity.resources.getString(R.string.easter_bell),
                        7
                    )
                )
                // easter_scene6 is labelled easter_eggs, the ninth entry to use that string.
                picturesArray.add(
                    Imageitem(
                        R.drawable.easter_scene6,
                        activity.resources.getString(R.string.easter_eggs),
                        7
                    )
                )
            }
            // Summer pack: 25 pictures, drawables summer1 to summer25 added in numeric order, so
            // here the resource suffix equals list position plus one. Several labels repeat:
            // summer_ship four times, summer_beach three times, and summer_cocktail,
            // summer_icecream and summer_boy twice each.
            8 -> {

                picturesArray.add(
                    Imageitem(
                        R.drawable.summer1,
                        activity.resources.getString(R.string.summer_swimwear),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer2,
                        activity.resources.getString(R.string.summer_sub),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer3,
                        activity.resources.getString(R.string.summer_kite),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer4,
                        activity.resources.getString(R.string.summer_beach),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer5,
                        activity.resources.getString(R.string.summer_cocktail),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer6,
                        activity.resources.getString(R.string.summer_reception),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer7,
                        activity.resources.getString(R.string.summer_dress),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer8,
                        activity.resources.getString(R.string.summer_icecream),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer9,
                        activity.resources.getString(R.string.summer_beach),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer10,
                        activity.resources.getString(R.string.summer_island),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer11,
                        activity.resources.getString(R.string.summer_ship),
                        8
                    )
                )
                // summer12 repeats the summer_ship label of summer11; the same string appears
                // again on summer18 and summer19.
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer12,
                        activity.resources.getString(R.string.summer_ship),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer13,
                        activity.resources.getString(R.string.summer_camping),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer14,
                        activity.resources.getString(R.string.summer_travel),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer15,
                        activity.resources.getString(R.string.summer_cocktail),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer16,
                        activity.resources.getString(R.string.summer_fruit),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer17,
                        activity.resources.getString(R.string.summer_beach),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer18,
                        activity.resources.getString(R.string.summer_ship),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer19,
                        activity.resources.getString(R.string.summer_ship),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer20,
                        activity.resources.getString(R.string.summer_camera),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer21,
                        activity.resources.getString(R.string.summer_girl),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer22,
                        activity.resources.getString(R.string.summer_boy),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer23,
                        activity.resources.getString(R.string.summer_boy),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer24,
                        activity.resources.getString(R.string.summer_desk),
                        8
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.summer25,
                        activity.resources.getString(R.string.summer_icecream),
                        8
                    )
                )
            }
            // Pets pack: 30 pictures, one label per drawable with no repeats within the pack. Its
            // pets_coniglio and pets_gallina strings also label easter pictures.
            1 -> {
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_topolino,
                        activity.resources.getString(R.string.pets_topolino),
                        1
                    )
                )
                // This string is the one the easter pack reuses for four of its pictures.
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_coniglio,
                        activity.resources.getString(R.string.pets_coniglio),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_gallina,
                        activity.resources.getString(R.string.pets_gallina),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_gatto,
                        activity.resources.getString(R.string.pets_gatto),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_squalo,
                        activity.resources.getString(R.string.pets_squalo),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_tartaruga,
                        activity.resources.getString(R.string.pets_tartaruga),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_pecora,
                        activity.resources.getString(R.string.pets_pecora),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_maiale,
                        activity.resources.getString(R.string.pets_maiale),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_mucca,
                        activity.resources.getString(R.string.pets_mucca),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_gufo,
                        activity.resources.getString(R.string.pets_gufo),
                        1
                    )
                )
                // The label comes from R.string.alce, a string outside the pets_ naming used by
                // the rest of this table.
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_alce,
                        activity.resources.getString(R.string.alce),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_api,
                        activity.resources.getString(R.string.pets_api),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_camaleonte,
                        activity.resources.getString(R.string.pets_camaleonte),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_canguro,
                        activity.resources.getString(R.string.pets_canguro),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_crab_fish,
                        activity.resources.getString(R.string.pets_crab_fish),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_elefante,
                        activity.resources.getString(R.string.pets_elefante),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_giraffa,
                        activity.resources.getString(R.string.pets_giraffa),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_ippo,
                        activity.resources.getString(R.string.pets_ippo),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_lupo,
                        activity.resources.getString(R.string.pets_lupo),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_panda,
                        activity.resources.getString(R.string.pets_panda),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_papere,
                        activity.resources.getString(R.string.pets_papere),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_pinguino,
                        activity.resources.getString(R.string.pets_pinguino),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_pipistrello,
                        activity.resources.getString(R.string.pets_pipistrello),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_polpo,
                        activity.resources.getString(R.string.pets_polpo),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_procione,
                        activity.resources.getString(R.string.pets_procione),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_rana,
                        activity.resources.getString(R.string.pets_rana),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_rinnoceronte,
                        activity.resources.getString(R.string.pets_rinnoceronte),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_scimmia,
                        activity.resources.getString(R.string.pets_scimmia),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_tigre,
                        activity.resources.getString(R.string.pets_tigre),
                        1
                    )
                )
                picturesArray.add(
                    Imageitem(
                        R.drawable.pets_uccelli,
                        activity.resources.getString(R.string.pets_uccelli),
                        1
                    )
                )
            }

            // Bonus pack, the only branch with state. It reloads preferences and rebuilds the gift
            // table. It then appends, in this order: the gift pictures unlocked by "gift_level",
            // five extras when "google" is true, one when "share" is true and one when "rate" is
            // true. Each read defaults to 0 or false, so with none of the keys stored the list
            // comes back empty.
            99 -> {
                // Preferences come from the application context through CheckoutApplication, not
                // from the activity argument, which this branch uses only for strings. The
                // reference is stored in the field and replaced on each bonus call.
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(
                    CheckoutApplication.getAppContext()
                )

                // A new list replaces any table left from an earlier call, so entries never pile
                // up across calls. The order of the 19 adds below fixes each picture's index.
                // Inserting one in the middle shifts each later index and changes which pictures a
                // given gift level unlocks.
                GiftColoring = ArrayList()
                GiftColoring.add(
                    Imageitem(R.drawable.unicorn, activity.resources.getString(R.string.unicorn), 99)
                )
                // Index 1, the first picture the loop adds once gift_level is at least 1.
                GiftColoring.add(
                    Imageitem(
                        R.drawable.baby_monkey,
                        activity.resources.getString(R.string.baby_monkey),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.automobile,
                        activity.resources.getString(R.string.automobile),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.fiore, activity.resources.getString(R.string.fiore), 99)
                )
                // The elefante drawable takes the elephant string. In this table drawable and
                // string names do not always match (mela_disegna/mela, animaletti_treno/trenino
                // and lemuri/orsetti follow), so check both when editing an entry.
                GiftColoring.add(
                    Imageitem(
                        R.drawable.elefante,
                        activity.resources.getString(R.string.elephant),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.gufo, activity.resources.getString(R.string.gufo), 99)
                )
                GiftColoring.add(
                    Imageitem(R.drawable.pera, activity.resources.getString(R.string.pera), 99)
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.sottomarino,
                        activity.resources.getString(R.string.sottomarino),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.teddy, activity.resources.getString(R.string.teddy), 99)
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.matitone,
                        activity.resources.getString(R.string.matitone),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.mela_disegna, activity.resources.getString(R.string.mela), 99)
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.pesciolino,
                        activity.resources.getString(R.string.pesciolino),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.yoshi, activity.resources.getString(R.string.yoshi), 99)
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.tacchino,
                        activity.resources.getString(R.string.tacchino),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.bruco, activity.resources.getString(R.string.bruco), 99)
                )
                GiftColoring.add(
                    Imageitem(
                        R.drawable.animaletti_treno,
                        activity.resources.getString(R.string.trenino),
                        99
                    )
                )
                GiftColoring.add(
                    Imageitem(R.drawable.amici, activity.resources.getString(R.string.amici), 99)
                )
                GiftColoring.add(
                    Imageitem(R.drawable.lemuri, activity.resources.getString(R.string.orsetti), 99)
                )
                // Index 18, equal to LOCKCOLORING, so it is reached only when the stored gift
                // level is 18 or more.
                GiftColoring.add(
                    Imageitem(
                        R.drawable.nonnina,
                        activity.resources.getString(R.string.nonnina),
                        99
                    )
                )

                // unlocked gifts, capped at LOCKCOLORING
                var i =
                    if (sharedpreferences?.getInt("gift_level", 0) ?: 0 < LOCKCOLORING) {
                        // Second read of the same key. A value under the cap is used as-is, so a
                        // negative stored level passes through and then makes the loop below run
                        // zero times. With no preferences the elvis yields 0, which also adds
                        // nothing.
                        sharedpreferences?.getInt("gift_level", 0) ?: 0
                    } else {
                        // Levels of 18 and above collapse to 18, the last valid index, so a level
                        // of 25 unlocks exactly what 18 does.
                        LOCKCOLORING
                    }

                // Walks from the capped level down to 1, adding one gift per step, so the
                // highest-index unlocked picture comes first. Example: gift_level 3 gives i = 3
                // and adds indices 3, 2 and 1 (fiore, automobile, baby_monkey) in that order.
                // gift_level 0 adds nothing. gift_level 30 is capped to 18 and adds 18 pictures,
                // nonnina first and baby_monkey last.
                while (i > 0) {
                    // i is between 1 and 18 here, so the index always falls inside the 19-entry
                    // table.
                    picturesArray.add(GiftColoring[i])
                    i--
                }
                // The "google" flag, default false, adds five pictures after the gift entries.
                // They are not part of GiftColoring, so gift_level has no effect on them.
                if (sharedpreferences != null && sharedpreferences!!.getBoolean(
                        "google",
                        false
                    )
                ) {
                    // These five are added as a group: with the flag set, all of them appear from
                    // pomodoro to flounder, never a subset.
                    picturesArray.add(
                        Imageitem(
                            R.drawable.pomodoro,
                            activity.resources.getString(R.string.pomodoro),
                            99
                        )
                    )
                    picturesArray.add(
                        Imageitem(R.drawable.koala, activity.resources.getString(R.string.koala), 99)
                    )
                    picturesArray.add(
                        Imageitem(
                            R.drawable.conigletta,
                            activity.resources.getString(R.string.coniglietta),
                            99
                        )
                    )
                    picturesArray.add(
                        Imageitem(
                            R.drawable.vegetables,
                            activity.resources.getString(R.string.verdure),
                            99
                        )
                    )
                    picturesArray.add(
                        Imageitem(
                            R.drawable.flounder,
                            activity.resources.getString(R.string.flounder),
                            99
                        )
                    )
                }

                // The "share" flag adds one picture, coccodrillo, after any google extras. Each
                // flag is checked on its own, so any mix of the three can apply.
                if (sharedpreferences != null && sharedpreferences!!.getBoolean("share", false)) {
                    picturesArray.add(
                        Imageitem(
                            R.drawable.coccodrillo,
                            activity.resources.getString(R.string.coccodrillo),
                            99
                        )
                    )
                }
                // The "rate" flag adds palloncini last. With all three flags true and gift_level
                // 18 or more, the list reaches its largest size: 18 + 5 + 1 + 1 = 25 entries.
                if (sharedpreferences != null && sharedpreferences!!.getBoolean("rate", false)) {
                    picturesArray.add(
                        Imageitem(
                            R.drawable.palloncini,
                            activity.resources.getString(R.string.palloncini),
                            99
                        )
                    )
                }

            }
        }
        // Every branch fills the same local list, so an unknown id returns an empty list, not
        // null.
        return picturesArray
    }


    /**
     * Maps a pack id to a fixed snake_case identifier. Unlike the titles built in getPack, it does
     * not go through string resources, so it does not change with locale. It needs no Activity and
     * reads no fields, so it can be called without first calling the other methods.
     */
    fun getPackName(packID: Int): String {
        // Each of the ten ids used by getPack and getPackColoring has one branch. Any other id,
        // for which getPackColoring also returns an empty list, falls to the else branch and
        // yields an empty string.
        return when (packID) {
            6 -> {
                "xmas_pack"
            }
            2 -> {
                "sea_pack"
            }
            4 -> {
                "circus_pack"
            }
            3 -> {
                "fruit_pack"
            }
            5 -> {
                "halloween_pack"
            }
            7 -> {
                "easter_pack"
            }
            8 -> {
                "summer_pack"
            }
            1 -> {
                "pets_pack"
            }
            // id 100 maps to free_drawing; this name is separate from the R.string.freedrawing
            // title getPack shows, and changing one does not change the other.
            100 -> {
                "free_drawing"
            }
            // id 99 maps to bonus whatever the preferences hold; the name does not depend on what
            // the bonus pack currently unlocks.
            99 -> {
                "bonus"
            }
            else -> {
                ""
            }
        }
    }
}
