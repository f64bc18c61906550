/*
 * Models one board cell: a SquareType plus the counters and flags the rest of the game reads and
 * edits directly, such as blocked, lockCount, hp, layers, damage, booster and fallPath. The
 * constructor and setType apply the same type rules: monster1 and monster2 get hp 2, monster2,
 * monster3 and lockers are blocked, and locker2 becomes a locker with two locks. Static helpers
 * map integer codes to types and ids to boosters. reset, swapWith and the copy constructor each
 * carry a different set of fields, as their comments list.
 */
package app.level;

import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class Square {
    /**
     * Only the type field holds these values, and it never keeps locker2, since both the
     * constructor and setType replace it with locker.
     */
    public enum SquareType {
        sqEmpty,
        Type1, Type2, Type3, Type4, Type5, Type6,
        Type12, Type22, Type32, Type42, Type52, Type62,
        Type13, Type23, Type33, Type43, Type53, Type63,
        icon_special,
        fall1, fall2,
        monster1, monster2,
        monster3,
        Hole,
        locker,
        box2,
        locker2,
        Gift,
        CookieStar
    }
public enum Booster {
    None,
    Time,
    ThunderV,
    ThunderH,
    Special,
    Boom,
    Power,
    Hammer,
    Coin,
    Painter,
    Gun,
    Bullet;

    /**
     * Ids 7 to 10 all give Coin, and 0 or any id outside 1 to 11 gives None. Hammer, Painter and
     * Gun are never returned from here.
     */
    public static Booster fromId(int id) {
        switch (id) {
            case 1:
                return Time;
            case 2:
                return Power;
            case 3:
                return ThunderH;
            case 4:
                return ThunderV;
            case 5:
                return Boom;
            case 6:
                return Special;
            case 7:
            case 8:
            case 9:
            case 10:
                return Coin;
            case 11:
                return Bullet;
            case 0:
            default:
                return None;
        }
    }

    /**
     * MathUtils.random(int, int) includes both ends, so the flags set the id range.
     * randomFor(false, false) draws 2 to 6 (Power, ThunderH, ThunderV, Boom or Special), and
     * withTime adds id 1 (Time). withCoin raises the top to 10, so with both flags true Coin comes
     * up for 4 of the 10 ids. Id 11 is never drawn, so Bullet never comes from here.
     */
    public static Booster randomFor(boolean withTime, boolean withCoin) {
        int id = MathUtils.random(withTime ? 1 : 2, withCoin ? 10 : 6);

        return fromId(id);
    }
}

   /**
    * True only for Type1 to Type6 and icon_special; the Type12-style variants, falling types,
    * monsters and sqEmpty are not basic.
    */
   public  static boolean isBasic(SquareType type){
        return basicTypes.contains(type);

    }

    public boolean marked;
    public boolean selected;
    public boolean used;
    public Booster booster;
    public int level;
    public int crackLevel;
    public boolean fixed;
    public boolean hidden;
    public boolean pending;
    public int layers;
    public int lockCount;
    public int damage;
    public boolean frozen;
    public int hp;
    public boolean blocked;
    /**
     * Each square gets its own list at construction, but the copy constructor shares it and
     * swapWith exchanges references, so two squares can hold the same list and see each other's
     * changes.
     */
    public PositionList fallPath;
    public boolean visited;
    /**
     * Changes only through the constructor, setType or swapWith; after the locker2 conversion it
     * reads locker, and lockCount tells one lock from two.
     */
    private SquareType type;

    /**
     * Fields not set here keep Java defaults: marked, selected, fixed, pending, visited and
     * blocked start false, and hp and lockCount start at 0 unless the type rules below set them,
     * so monster3 has hp 0.
     */
    public Square(SquareType squareType) {
        type = squareType;
        used = false;
        booster = Booster.None;
        level = 1;
        crackLevel = 0;
        hidden = false;
        layers = 0;
        damage = 0;
        frozen = false;
        fallPath = new PositionList();

        if (type == SquareType.monster1) {
            hp = 2;
        } else if (type == SquareType.monster2) {
            hp = 2;
            blocked = true;
        } else if (type == SquareType.monster3) {
            blocked = true;
        }

        // locker2 is stored as a locker with two locks

        if (type == SquareType.locker) {
            blocked = true;
            lockCount = 1;
        } else if (type == SquareType.locker2) {
            // From here on getType and isType report locker, and codeOf gives 0 for it.
            type = SquareType.locker;
            blocked = true;
            lockCount = 2;
        }
    }

    /**
     * Read by isBasic; as a static field it is initialized when the class loads, before any call.
     */
    private static List<SquareType> basicTypes = Arrays.asList(
            Square.SquareType.Type1, Square.SquareType.Type2, Square.SquareType.Type3, Square.SquareType.Type4, Square.SquareType.Type5,
            Square.SquareType.Type6,
            Square.SquareType.icon_special
    );

    // numeric code of a type, 0 for types without one
    public static int codeOf(SquareType type) {
        // For codes 1-6, 8-10 and 13 this matches typeOf, so typeOf(codeOf(t)) == t for those
        // types. The rest give 0, and typeOf(0) is sqEmpty.
        switch (type) {
            case Type1:
                return 1;
            case Type2:
                return 2;
            case Type3:
                return 3;
            case Type4:
                return 4;
            case Type5:
                return 5;
            case Type6:
                return 6;
            case Hole:
                return 13;
            case monster1:
                return 10;
            case fall1:
                return 9;
            case fall2:
                return 8;
            default:
                return 0;  // locker, monster2, monster3, ...
        }
    }

    /**
     * Beyond setType, this also clears booster, fallPath, fixed and frozen. crackLevel, hp, marked
     * and selected keep their values.
     */
    public void reset() {
        setType(SquareType.sqEmpty);
        used = false;
        level = 1;
        damage = 0;
        layers = 0;
        lockCount = 0;
        blocked = false;
        hidden = false;
        booster = Booster.None;
        // clear empties the list in place, so any square sharing it through the copy constructor
        // loses its path too.
        fallPath.clear();
        pending = false;
        visited = false;
        fixed = false;
        frozen = false;
    }

    /**
     * damage, layers, blocked, lockCount, level, hidden, pending and visited are cleared before
     * the type rules run. booster, fallPath, crackLevel and frozen carry over, and hp carries over
     * except for monster1/monster2.
     */
    public void setType(SquareType squareType) {
        // The counters are zeroed before the type checks. For example, turning a two-lock locker
        // into Type1 leaves lockCount 0 and blocked false instead of carrying over the old lock
        // state.
        type = squareType;
        damage = 0;
        layers = 0;
        blocked = false;
        lockCount = 0;
        level = 1;
        hidden = false;
        pending = false;
        visited = false;

        type = squareType;
        if (type == SquareType.monster2) {
            hp = 2;
            blocked = true;
        } else if (type == SquareType.monster1) {
            hp = 2;
        } else if (type == SquareType.monster3) {
            blocked = true;
        }

        if (type == SquareType.locker) {
            blocked = true;
            lockCount = 1;
        } else if (type == SquareType.locker2) {
            type = SquareType.locker;
            blocked = true;
            lockCount = 2;
        }
    }

    public SquareType getType() {
        return type;
    }

    /**
     * A cell is playable unless it is empty, a Hole, or blocked. A locker, monster2 or monster3
     * therefore stays unplayable while blocked, and applyEffect with codes 1 to 8 blocks a square
     * until applyEffect(0). isUsable applies the same three checks.
     */
    public boolean isPlayable() {
        if (type == SquareType.sqEmpty || type == SquareType.Hole) return false;
        if (blocked) return false;

        return true;
    }

    public boolean isEmpty() {
        return type == SquareType.sqEmpty;
    }

    public boolean isFalling() {
        return type == SquareType.CookieStar ||
                type == SquareType.fall1 ||
                type == SquareType.fall2;
    }

    /**
     * monster3 is excluded even though it is blocked like monster2.
     */
    public boolean isMonster() {
        return type == SquareType.monster1 || type == SquareType.monster2;
    }

    /**
     * Codes 0, 16 and any unlisted value, such as 7 or 18, give sqEmpty. Code 17 gives locker2,
     * which a Square built or set with it stores as a locker with lockCount 2.
     */
    public static SquareType typeOf(int code) {
        SquareType squareType;
        switch (code) {
            case 1:
                squareType = Square.SquareType.Type1;
                break;
            case 2:
                squareType = Square.SquareType.Type2;
                break;
            case 3:
                squareType = Square.SquareType.Type3;
                break;
            case 4:
                squareType = Square.SquareType.Type4;
                break;
            case 5:
                squareType = Square.SquareType.Type5;
                break;
            case 6:
                squareType = Square.SquareType.Type6;
                break;
            case 9:
                squareType = Square.SquareType.fall1;
                break;
            case 8:
                squareType = Square.SquareType.fall2;
                break;
            case 10:
                squareType = Square.SquareType.monster1;
                break;
            case 19:
                squareType = Square.SquareType.icon_special;
                break;
            case 11:
                squareType = Square.SquareType.monster2;
                break;
            case 12:
                squareType = Square.SquareType.monster3;
                break;
            case 13:
                squareType = Square.SquareType.Hole;
                break;
            case 14:
                squareType = Square.SquareType.locker;
                break;
            case 15:
                squareType = Square.SquareType.box2;
                break;
            case 16:
                squareType = Square.SquareType.sqEmpty;
                break;

            case 17:
                squareType = Square.SquareType.locker2;
                break;
            default:
                squareType = Square.SquareType.sqEmpty;
        }
        return squareType;
    }

    public boolean isUsable() {
        if (type == SquareType.sqEmpty || type == SquareType.Hole) return false;
        if (blocked) return false;
        return true;
    }

    /**
     * Compares only the types, so a one-lock locker and a two-lock locker count as the same type.
     */
    public boolean isSameType(Square other) {
        return other.type == this.type;
    }

    public boolean isType(SquareType theType) {
        return theType == this.type;
    }

    /**
     * Only 0, 1, 2 and 5 are accepted. Any other value leaves crackLevel unchanged, so
     * setCracks(3) after setCracks(2) keeps 2.
     */
    public void setCracks(int cracks) {
        switch (cracks) {
            case 0:
                crackLevel = 0;
                break;
            case 1:
                crackLevel = 1;
                break;
            case 2:
                crackLevel = 2;
                break;
            case 5:
                crackLevel = 5;
                break;
        }
    }

    /**
     * Codes 1 to 8 block the square. Codes 4, 5, 7 and 8 set layers to effect / 3 and damage to
     * effect % 3; for example, 7 gives layers 2 and damage 1. Codes 1 and 2 set only damage and
     * codes 3 and 6 only layers, so the other field keeps its prior value. Code 0 only unblocks,
     * and values outside 0 to 8 change nothing.
     */
    public void applyEffect(int effect) {
        switch (effect) {
            case 0:
                blocked = false;
                break;
            case 1:
                blocked = true;
                damage = 1;
                break;
            case 2:
                blocked = true;
                damage = 2;
                break;
            case 3:
                blocked = true;
                layers = 1;
                break;
            case 4:
                blocked = true;
                layers = 1;
                damage = 1;
                break;
            case 5:
                blocked = true;
                layers = 1;
                damage = 2;
                break;
            case 6:
                blocked = true;
                layers = 2;
                break;
            case 7:
                blocked = true;
                layers = 2;
                damage = 1;
                break;
            case 8:
                blocked = true;
                layers = 2;
                damage = 2;
                break;
        }
    }

    /**
     * pending and visited start false. marked, selected and frozen are not copied. fallPath refers to
     * the same PositionList as sq.
     */
    public Square(Square sq) {
        // Copies field by field without setType, so no type rule reruns and lockCount, hp and
        // blocked come across exactly as in sq.
        this.type = sq.type;
        this.used = sq.used;
        this.level = sq.level;
        this.damage = sq.damage;
        this.layers = sq.layers;
        this.lockCount = sq.lockCount;
        this.crackLevel = sq.crackLevel;
        this.hp = sq.hp;
        this.booster = sq.booster;
        this.blocked = sq.blocked;
        this.hidden = sq.hidden;
        this.fallPath = sq.fallPath;
        this.pending = false;
        this.visited = false;
        this.fixed = sq.fixed;
        this.booster = sq.booster;
    }

    /**
     * A locker appends lockCount, so a two-lock locker gives "locker2". Other types append level
     * unless it is 1, so Type1 at level 2 gives "Type12" and at level 1 just "Type1".
     */
    public String label() {
        if (type == Square.SquareType.locker)
            return (type.toString() + this.lockCount);
        else
            return (type.toString() + (this.level == 1 ? "" : this.level));
    }

    /**
     * used, selected, crackLevel, pending, visited and frozen are not exchanged and stay with
     * their square. The fallPath lists are exchanged by reference.
     */
    public void swapWith(Square sq) {
        // Exchanges type and its state directly, without setType, so no type rule runs and a
        // locker keeps its lockCount. marked is exchanged here even though the copy constructor
        // does not copy it.
        SquareType t = sq.type;
        sq.type = this.type;
        this.type = t;
        int level = sq.level;
        sq.level = this.level;
        this.level = level;
        int hp = sq.hp;
        sq.hp = this.hp;
        this.hp = hp;
        int damage = sq.damage;
        sq.damage = this.damage;
        this.damage = damage;
        int lockCount = sq.lockCount;
        sq.lockCount = this.lockCount;
        this.lockCount = lockCount;
        int layers = sq.layers;
        sq.layers = this.layers;
        this.layers = layers;
        Booster b = sq.booster;
        sq.booster = this.booster;
        this.booster = b;
        PositionList cov = sq.fallPath;
        sq.fallPath = this.fallPath;
        this.fallPath = cov;
        boolean marked = sq.marked;
        sq.marked = this.marked;
        this.marked = marked;
        boolean blocked = sq.blocked;
        sq.blocked = this.blocked;
        this.blocked = blocked;
        boolean fixed = sq.fixed;
        sq.fixed = this.fixed;
        this.fixed = fixed;
        boolean hidden = sq.hidden;
        sq.hidden = this.hidden;
        this.hidden = hidden;
    }
}
