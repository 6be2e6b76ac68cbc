/*
 * Drives a step-by-step admin form for creating an event. One MutableStateFlow of
 * AdminCreateEventUiState holds every field, and each setter replaces it through update, usually
 * also dropping that field's key from fieldErrors. applyCloneArgs fills the first state from clone
 * arguments in the SavedStateHandle. Users are fetched from AdminApi on demand, and the first
 * successful fetch turns the cloned participant ids into selected users. next() checks only the
 * current step, while submit() checks again, builds a CreateEventRequest from a snapshot of the
 * state, and stores the id and invite code that EventsDataSource.create returns.
 */
package com.elrito.yachtquest.events

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.common.map.computeDistanceBetween
import com.elrito.yachtquest.common.map.computeOffset
import com.elrito.yachtquest.common.map.zoneSidesMeters
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.events.ParticipantNames
import com.elrito.yachtquest.data.network.AdminApi
import com.elrito.yachtquest.data.network.dto.AdminUserDto
import com.elrito.yachtquest.data.network.dto.CreateEventParticipantDto
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.osmdroid.util.GeoPoint

@HiltViewModel
class AdminCreateEventViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: EventsDataSource,
    private val adminApi: AdminApi,
    private val participantNames: ParticipantNames
) : ViewModel() {

    /**
     * The single source of truth for the form. It starts from the clone arguments, so a cloned
     * event opens with its name, durations and zone already filled in.
     */
    private val _state = MutableStateFlow(
        AdminCreateEventUiState().applyCloneArgs(savedStateHandle)
    )
    val state: StateFlow<AdminCreateEventUiState> = _state.asStateFlow()

    /** Подгружает список игроков, только если он ещё не загружен и не загружается. */
    fun loadUsersIfNeeded() {
        // usersLoading is set to true before the request is launched, so repeated calls while a
        // fetch is running start no second fetch. A failed fetch leaves allUsers empty, which lets
        // a later call try again.
        if (_state.value.allUsers.isEmpty() && !_state.value.usersLoading) loadUsers()
    }

    // --- field setters (clear that field's error) ---

    fun setName(value: String) = _state.update { it.copy(name = value, fieldErrors = it.fieldErrors - "name") }
    fun setDescription(value: String) =
        _state.update { it.copy(description = value, fieldErrors = it.fieldErrors - "description") }
    fun setPlaceName(value: String) =
        _state.update { it.copy(placeName = value, fieldErrors = it.fieldErrors - "placeName") }
    fun setStartAt(value: LocalDateTime) = _state.update {
        // Seconds and nanos are zeroed, so a start chosen within the current minute still passes
        // the one-minute grace in validateBasicInfo.
        it.copy(startAt = value.withSecond(0).withNano(0), fieldErrors = it.fieldErrors - "startAt")
    }
    fun setPrepMinutes(value: Int) =
        _state.update { it.copy(prepMinutes = value, fieldErrors = it.fieldErrors - "prepMinutes") }
    fun setGameMinutes(value: Int) =
        _state.update { it.copy(gameMinutes = value, fieldErrors = it.fieldErrors - "gameMinutes") }
    /** Устанавливает координаты зоны. Если размеры ([widthMeters]/[heightMeters]) совпадают
     *  с текущими, они пересчитываются по новым координатам.
     *  Иначе переданные размеры используются как есть. */
    fun setZone(
        value: GameZoneInput,
        widthMeters: Int = _state.value.zoneWidthMeters,
        heightMeters: Int = _state.value.zoneHeightMeters
    ) {
        // The default arguments equal the stored sizes, so a plain setZone(value) measures the new
        // corners with zoneSidesMeters. Passing any other width or height stores both given sizes
        // unchanged. For example, with 500×500 stored, setZone(z, 800, 500) stores 800 and 500 and
        // does not measure z.
        val computedWidth  = if (widthMeters  != _state.value.zoneWidthMeters  || heightMeters != _state.value.zoneHeightMeters)
            widthMeters  else computeZoneWidth(value)
        val computedHeight = if (widthMeters  != _state.value.zoneWidthMeters  || heightMeters != _state.value.zoneHeightMeters)
            heightMeters else computeZoneHeight(value)
        _state.update {
            it.copy(
                zone = value,
                zoneWidthMeters = computedWidth,
                zoneHeightMeters = computedHeight,
                fieldErrors = it.fieldErrors - "zone"
            )
        }
    }

    /**
     * Width and height each call zoneSidesMeters separately and round to whole metres.
     */
    private fun computeZoneWidth(zone: GameZoneInput): Int =
        zoneSidesMeters(zone.lat1, zone.lon1, zone.lat2, zone.lon2).widthM.roundToInt()

    private fun computeZoneHeight(zone: GameZoneInput): Int =
        zoneSidesMeters(zone.lat1, zone.lon1, zone.lat2, zone.lon2).heightM.roundToInt()

    /** Устанавливает ширину зоны (запад–восток) в метрах.
     *  Высота не меняется. */
    fun setZoneWidthMeters(meters: Int) = applyZoneSide(meters) { zone, sideMeters ->
        val center = center(zone)
        // Half the side goes each way from the centre, so the zone stays centred. Only the
        // longitudes are replaced, which leaves lat1 and lat2, and so the height, untouched.
        // Afterwards lon1 holds the point reached at bearing 270 and lon2 the one at bearing 90.
        val halfMeters = sideMeters / 2.0
        val e = computeOffset(center, halfMeters, 90.0)
        val w = computeOffset(center, halfMeters, 270.0)
        zone.copy(lon1 = w.longitude, lon2 = e.longitude)
    }

    /** Устанавливает высоту зоны (юг–север) в метрах.
     *  Ширина не меняется. */
    fun setZoneHeightMeters(meters: Int) = applyZoneSide(meters, isWidth = false) { zone, sideMeters ->
        val center = center(zone)
        // Same as the width case, but along bearings 0 and 180. Only the latitudes change: lat1
        // takes the southern point and lat2 the northern one.
        val halfMeters = sideMeters / 2.0
        val n = computeOffset(center, halfMeters, 0.0)
        val s = computeOffset(center, halfMeters, 180.0)
        zone.copy(lat1 = s.latitude, lat2 = n.latitude)
    }

    /** Применяет длину стороны зоны (ширина при [isWidth], иначе высота).
     *  Ограничивает её диапазоном [100–5556 м] и записывает соответствующую ошибку;
     *  ошибка сбрасывается, когда значение в диапазоне. */
    private fun applyZoneSide(
        meters: Int,
        isWidth: Boolean = true,
        resize: (GameZoneInput, Int) -> GameZoneInput
    ) = _state.update {
        // The side is clamped to 100–5556 m before resizing, so the zone and the stored size
        // always agree. For example, 50 becomes 100 with the "increased" message, and 6000 becomes
        // 5556 with the "reduced" message. A value already in range clears zoneNotice.
        val clamped = meters.coerceIn(100, 5556)
        // This message is written to zoneNotice rather than fieldErrors, so it does not block
        // next() or submit(). It is there only to tell the user the value was corrected.
        val error = when {
            meters > 5556 ->
                "Сторона зоны не может быть больше 5556 м — значение уменьшено"
            meters < 100 ->
                "Сторона зоны не может быть меньше 100 м — значение увеличено"
            else -> null
        }
        // resize receives the clamped side, so for example a width of 6000 moves the longitudes as
        // if 5556 had been typed.
        val newZone = resize(it.zone, clamped)
        val newWidth  = if (isWidth) clamped else it.zoneWidthMeters
        val newHeight = if (isWidth) it.zoneHeightMeters else clamped
        it.copy(
            zone = newZone,
            zoneWidthMeters  = newWidth,
            zoneHeightMeters = newHeight,
            fieldErrors = it.fieldErrors - "zone",
            zoneNotice = error
        )
    }

    /**
     * The centre is the plain average of the corners, for example latitudes 55.0 and 55.2 give
     * 55.1. Both resize lambdas start from this point.
     */
    private fun center(zone: GameZoneInput): GeoPoint =
        GeoPoint((zone.lat1 + zone.lat2) / 2.0, (zone.lon1 + zone.lon2) / 2.0)

    fun setParticipantFilter(value: String) = _state.update { it.copy(participantFilter = value) }

    /**
     * The value is clamped to the same 10–500 range that validateOther checks, so for example 5 is
     * stored as 10.
     */
    fun setProximityDistanceM(value: Int) = _state.update {
        it.copy(
            proximityDistanceM = value.coerceIn(10, 500),
            fieldErrors = it.fieldErrors - "proximityDistanceM"
        )
    }
    /**
     * Clamped to 5–600 to match validateOther, so for example 900 becomes 600.
     */
    fun setProximityPenaltySec(value: Int) = _state.update {
        it.copy(
            proximityPenaltySec = value.coerceIn(5, 600),
            fieldErrors = it.fieldErrors - "proximityPenaltySec"
        )
    }

    /**
     * A user already selected under the same id leaves the state as it is. A new user gets a
     * starting name from defaultParticipantName, but no colour, team or bot flag.
     */
    fun addParticipant(user: AdminUserDto) = _state.update { s ->
        if (s.selectedParticipants.any { it.id == user.id }) s
        else s.copy(
            selectedParticipants = s.selectedParticipants + user,
            participantNames = s.participantNames + (user.id to defaultParticipantName(user))
        )
    }
    /** Переименовывает участника и запоминает имя для этого пользователя. */
    fun setParticipantName(userId: String, name: String) = _state.update {
        // The name is also written to the injected ParticipantNames store, so
        // defaultParticipantName offers it the next time this user is added.
        participantNames.put(userId, name)
        it.copy(participantNames = it.participantNames + (userId to name))
    }

    /** Имя по умолчанию: сохранённое ранее для этого пользователя, иначе displayName,
     *  иначе часть e-mail до «@». */
    private fun defaultParticipantName(user: AdminUserDto): String =
        participantNames.get(user.id)
            ?: user.displayName?.takeIf { it.isNotBlank() }
            ?: user.email.substringBefore('@')
    /**
     * The bot flag and colour are dropped here, but the user's entries in participantNames and
     * participantTeams stay in place.
     */
    fun removeParticipant(user: AdminUserDto) = _state.update {
        it.copy(
            selectedParticipants = it.selectedParticipants.filter { u -> u.id != user.id },
            simulatorParticipantIds = it.simulatorParticipantIds - user.id,
            participantColors = it.participantColors - user.id
        )
    }

    /** Присваивает участнику цвет; цвет, занятый другим участником, не назначается. */
    fun setParticipantColor(userId: String, color: String) = _state.update { s ->
        if (s.selectedParticipants.none { it.id == userId }) s
        else if (s.participantColors.any { (id, c) -> id != userId && c == color }) s
        else s.copy(participantColors = s.participantColors + (userId to color))
    }

    fun setTeamMode(enabled: Boolean) = _state.update { it.copy(teamMode = enabled) }

    /** Устанавливает фиксированное число команд. Назначения участников на недоступные
     *  (больше [count]) команды очищаются. Вне [2, 4] игнорируется. */
    fun setTeamCount(count: Int) {
        // Counts outside 2..4 return before update, so they leave the state unchanged.
        if (count !in 2..4) return
        // Assignments above the new count are removed. For example, going from 4 teams to 2 drops
        // every user assigned to team 3 or 4, and those users then count as unassigned in
        // validateParticipants.
        _state.update { s ->
            s.copy(
                teamCount = count,
                participantTeams = s.participantTeams.filterValues { it <= count }
            )
        }
    }

    /** Назначает участнику команду 1..teamCount. Вне диапазона / участник не в
     *  списке игнорируются. */
    fun setParticipantTeam(userId: String, team: Int) = _state.update { s ->
        if (!s.teamMode || team !in 1..s.teamCount) return@update s
        if (s.selectedParticipants.none { it.id == userId }) return@update s
        s.copy(participantTeams = s.participantTeams + (userId to team))
    }

    /** Переключает флаг «Бот» для выбранного участника. */
    fun toggleSimulator(user: AdminUserDto) = _state.update { s ->
        if (s.selectedParticipants.none { it.id == user.id }) return@update s
        // Adding an id that is missing, or removing one that is present, flips the user's bot
        // flag.
        val newSet = if (user.id in s.simulatorParticipantIds)
            s.simulatorParticipantIds - user.id else s.simulatorParticipantIds + user.id
        s.copy(simulatorParticipantIds = newSet)
    }

    private fun loadUsers() {
        _state.update { it.copy(usersLoading = true) }
        viewModelScope.launch {
            try {
                // Any exception from the request lands in the catch below. That catch only clears
                // usersLoading and leaves participantsInitialized false.
                val users = adminApi.listUsers()
                _state.update { s ->
                    val updated = s.copy(allUsers = users, participantsInitialized = true, usersLoading = false)
                    // При клонировании заранее выбираем участников —
                    // только при первой загрузке.
                    val cloneIds = s.cloneParticipantIds
                    // participantsInitialized is read from the state before this update, so the
                    // clone preselection runs only on the first successful load. Ids that match no
                    // fetched user are silently dropped.
                    if (!s.participantsInitialized && cloneIds != null) {
                        val ids = cloneIds.split(",").map { it.trim() }
                        val cloned = users.filter { it.id in ids }
                        // Bot flags are kept only for cloned users that were actually found. For
                        // example, with cloneSimulatorIds "b,z" and found users a and b, only b is
                        // marked as a bot.
                        val cloneSimIds = s.cloneSimulatorIds
                            ?.split(",")?.map { it.trim() }?.toSet()
                            ?: emptySet()
                        updated.copy(
                            selectedParticipants = cloned,
                            simulatorParticipantIds = cloned.map { it.id }.filter { it in cloneSimIds }.toSet(),
                            participantNames = updated.participantNames +
                                cloned.associate { u -> u.id to defaultParticipantName(u) }
                        )
                    } else {
                        updated
                    }
                }
            } catch (e: Exception) {
                _state.update { it.copy(usersLoading = false) }
            }
        }
    }

    // --- navigation ---

    fun next() {
        // Only the current step is checked. On failure its errors replace fieldErrors and the step
        // does not move.
        val stepErrors = validateStep(_state.value.step)
        if (stepErrors.isNotEmpty()) {
            _state.update { it.copy(fieldErrors = stepErrors) }
        } else {
            _state.update { it.copy(step = nextStep(it.step), fieldErrors = emptyMap(), errorMessage = null) }
        }
    }

    /**
     * Going back never validates. It clears errors so messages from the later step are not shown
     * on the earlier one.
     */
    fun back() = _state.update {
        it.copy(step = previousStep(it.step), fieldErrors = emptyMap(), errorMessage = null)
    }

    /** Прыгает на любой шаг. Не валидирует пропущенные шаги — проверку делает `submit()`. */
    fun goToStep(step: CreateEventStep) {
        _state.update { it.copy(step = step, fieldErrors = emptyMap(), errorMessage = null) }
    }

    /**
     * Before sending, every step except Other is checked again. The step keys do not overlap, so
     * adding the maps together loses no message.
     */
    fun submit() {
        val s = _state.value
        val errors = validateAll(s)
        if (errors.isNotEmpty()) {
            // The form jumps to the earliest step that has an error and shows a summary built from
            // the field labels.
            _state.update { it.copy(fieldErrors = errors, step = firstStepWithError(errors), errorMessage = validationMessage(errors)) }
            return
        }
        _state.update { it.copy(submitting = true, errorMessage = null) }
        // The request is built from the snapshot s taken before launch, so edits made while it is
        // being sent are not included.
        viewModelScope.launch {
            try {
                val cloneIdsParam = s.cloneParticipantIds
                // If users were loaded, participants come from the selection (null when it is
                // empty) and participantIds is null. If not, both are built from the clone id
                // string. For example, clone ids "a,b" with simulators "b" give participantIds [a,
                // b] and participants a (not a bot) and b (a bot).
                val request = CreateEventRequest(
                    name = s.name.trim(),
                    description = s.description.trim().ifEmpty { null },
                    placeName = s.placeName.trim().takeIf { it.isNotEmpty() },
                    startAt = s.startAt.atZone(ZoneId.systemDefault()).toInstant().toString(),
                    prepMinutes = s.prepMinutes,
                    gameMinutes = s.gameMinutes,
                    gameZone = s.zone.normalize(),
                    participantIds = if (s.participantsInitialized) null
                                          else cloneIdsParam?.split(",")?.map { it.trim() },
                    participants  = if (s.participantsInitialized)
                        s.selectedParticipants.map { u ->
                            CreateEventParticipantDto(
                                userId = u.id,
                                simulator = u.id in s.simulatorParticipantIds,
                                displayName = s.participantNames[u.id]?.trim()?.takeIf { it.isNotEmpty() },
                                color = s.participantColors[u.id],
                                // Команда передаётся только в командном режиме.
                                team = if (s.teamMode) s.participantTeams[u.id] else null,
                            )
                        }.takeIf { it.isNotEmpty() }
                        else cloneIdsParam?.split(",")?.map { CreateEventParticipantDto(userId = it.trim(), simulator = it.trim() in (s.cloneSimulatorIds?.split(",")?.map { id -> id.trim() }?.toSet() ?: emptySet())) },
                    proximityDistanceM = s.proximityDistanceM,
                    proximityPenaltySec = s.proximityPenaltySec,
                    teamMode = s.teamMode,
                    teamCount = if (s.teamMode) s.teamCount else null
                )
                // On success the created id and invite code are stored in the state.
                val response = repository.create(request)
                _state.update {
                    it.copy(
                        submitting = false,
                        createdEventId = response.eventId,
                        createdInviteCode = response.inviteCode
                    )
                }
            } catch (e: EventsError) {
                // Only EventsError is caught here. Its message is shown and submitting is cleared
                // so the user can try again.
                _state.update { it.copy(submitting = false, errorMessage = e.message) }
            }
        }
    }

    // --- validation ---

    internal fun validateStep(step: CreateEventStep): Map<String, String> = when (step) {
        // Every branch reads the live state, not a passed-in snapshot.
        CreateEventStep.BasicInfo   -> validateBasicInfo(_state.value)
        CreateEventStep.Duration    -> validateDuration(_state.value)
        CreateEventStep.Zone        -> validateZone(_state.value)
        CreateEventStep.Participants -> validateParticipants(_state.value)
        CreateEventStep.Other       -> validateOther(_state.value)
        CreateEventStep.Preview     -> emptyMap()
    }

    private fun validateAll(s: AdminCreateEventUiState): Map<String, String> =
        validateBasicInfo(s) + validateDuration(s) + validateZone(s) + validateParticipants(s)

    /** В командном режиме каждый выбранный участник должен иметь назначение,
     *  и каждая команда 1..teamCount должна содержать хотя бы одного. */
    private fun validateParticipants(s: AdminCreateEventUiState): Map<String, String> {
        // Outside team mode, and also when nobody is selected, there is nothing to check.
        if (!s.teamMode) return emptyMap()
        val errors = mutableMapOf<String, String>()
        if (s.selectedParticipants.isEmpty()) return emptyMap()
        val unassigned = s.selectedParticipants.count { it.id !in s.participantTeams }
        if (unassigned > 0) {
            errors["participants"] = "Назначьте команду каждому участнику (без команды: $unassigned)"
        }
        // The map keeps one message per key. An empty team's message replaces the unassigned
        // count, and the highest empty team wins. Only selected participants fill a team: a
        // removed participant's entry stays in participantTeams.
        for (t in 1..s.teamCount) {
            if (s.selectedParticipants.none { s.participantTeams[it.id] == t }) {
                errors["participants"] = "Команда $t пуста — нужен хотя бы один игрок"
            }
        }
        return errors
    }

    /**
     * The name must be 1–120 characters after trimming. The description and place name are
     * measured without trimming.
     */
    private fun validateBasicInfo(s: AdminCreateEventUiState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        val trimmed = s.name.trim()
        if (trimmed.isEmpty())      errors["name"] = "Введите название"
        else if (trimmed.length > 120) errors["name"] = "Не более 120 символов"
        if (s.description.length > 500) errors["description"] = "Не более 500 символов"
        if (s.placeName.length > 200)   errors["placeName"] = "Не более 200 символов"
        // There is one minute of grace. At 12:00:30 a start of 11:59:40 passes, while 11:59:20
        // fails.
        if (s.startAt.isBefore(LocalDateTime.now().minusMinutes(1))) errors["startAt"] = "Старт не может быть в прошлом"
        return errors
    }

    private fun validateDuration(s: AdminCreateEventUiState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (s.prepMinutes !in 1..60) errors["prepMinutes"] = "От 1 до 60"
        if (s.gameMinutes !in 5..240) errors["gameMinutes"] = "От 5 до 240"
        return errors
    }

    private fun validateZone(s: AdminCreateEventUiState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        val z = s.zone
        // Only the first failing check is reported: latitude range, then longitude range, then
        // non-zero area. Equal latitudes or equal longitudes make a zero-area zone.
        if (z.lat1 !in -90.0..90.0 || z.lat2 !in -90.0..90.0) errors["zone"] = "Широта вне диапазона"
        else if (z.lon1 !in -180.0..180.0 || z.lon2 !in -180.0..180.0) errors["zone"] = "Долгота вне диапазона"
        else if (z.lat1 == z.lat2 || z.lon1 == z.lon2) errors["zone"] = "Зона должна иметь ненулевую площадь"
        return errors
    }

    private fun validateOther(s: AdminCreateEventUiState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (s.proximityDistanceM !in 10..500) errors["proximityDistanceM"] = "От 10 до 500"
        if (s.proximityPenaltySec !in 5..600) errors["proximityPenaltySec"] = "От 5 до 600"
        return errors
    }

    /**
     * The checks follow the wizard order, so the earliest step with an error wins. For example,
     * errors for zone and gameMinutes lead to Duration.
     */
    private fun firstStepWithError(errors: Map<String, String>): CreateEventStep = when {
        errors.keys.any { it in BASIC_INFO_FIELDS } -> CreateEventStep.BasicInfo
        errors.keys.any { it in DURATION_FIELDS }   -> CreateEventStep.Duration
        errors.containsKey("zone")                  -> CreateEventStep.Zone
        errors.containsKey("participants")          -> CreateEventStep.Participants
        errors.containsKey("proximityDistanceM")    -> CreateEventStep.Other
        else                                         -> CreateEventStep.Preview
    }

    /**
     * Preview is the last step and maps to itself, so next() there stays put.
     */
    private fun nextStep(current: CreateEventStep): CreateEventStep = when (current) {
        CreateEventStep.BasicInfo    -> CreateEventStep.Duration
        CreateEventStep.Duration     -> CreateEventStep.Zone
        CreateEventStep.Zone         -> CreateEventStep.Participants
        CreateEventStep.Participants -> CreateEventStep.Other
        CreateEventStep.Other        -> CreateEventStep.Preview
        CreateEventStep.Preview      -> CreateEventStep.Preview
    }

    /**
     * BasicInfo is the first step and maps to itself.
     */
    private fun previousStep(current: CreateEventStep): CreateEventStep = when (current) {
        CreateEventStep.BasicInfo    -> CreateEventStep.BasicInfo
        CreateEventStep.Duration     -> CreateEventStep.BasicInfo
        CreateEventStep.Zone         -> CreateEventStep.Duration
        CreateEventStep.Participants -> CreateEventStep.Zone
        CreateEventStep.Other        -> CreateEventStep.Participants
        CreateEventStep.Preview      -> CreateEventStep.Other
    }

    private companion object {
        val BASIC_INFO_FIELDS = setOf("name", "description", "placeName", "startAt")
        val DURATION_FIELDS   = setOf("prepMinutes", "gameMinutes")
    }
}

/**
 * "participants" has no label here, so a team error alone gives the generic "Проверьте заполненные
 * поля" message.
 */
private val FIELD_LABELS = mapOf(
    "name" to "название",
    "description" to "описание",
    "placeName" to "место",
    "startAt" to "время старта",
    "prepMinutes" to "подготовка",
    "gameMinutes" to "длительность игры",
    "zone" to "игровая зона",
    "proximityDistanceM" to "дистанция proximity",
)

/**
 * Eight colour strings in the #rrggbb form. setParticipantColor does not check values against this
 * list.
 */
val PARTICIPANT_COLOR_PALETTE = listOf(
    "#e53935",
    "#1e88e5",
    "#43a047",
    "#fb8c00",
    "#8e24aa",
    "#00acc1",
    "#fdd835",
    "#6d4c41",
)

/**
 * Собирает сообщение об ошибках валидации из подписей полей.
 * Ключи без точного совпадения сопоставляются с подписью по префиксу.
 */
fun validationMessage(errors: Map<String, String>): String {
    // An exact key match comes first. Otherwise the first label whose key starts the error key is
    // used, for example a key "zoneWidth" gets the label for "zone". distinct shows each label
    // once.
    val labels = errors.keys.mapNotNull { key ->
        FIELD_LABELS[key] ?: FIELD_LABELS.entries.firstOrNull { key.startsWith(it.key) }?.value
    }.distinct()
    if (labels.isEmpty()) {
        return "Проверьте заполненные поля"
    }
    return "Проверьте: " + labels.joinToString(", ")
}

/**
 * Разбирает зону из строки с четырьмя числами через запятую.
 */
fun parseCloneZone(raw: String?): GameZoneInput? {
    // A null input, a count other than four, or any part that is not a number gives null. The
    // return inside map leaves parseCloneZone itself, because map is inline.
    val parts = raw?.split(",") ?: return null
    if (parts.size != 4) {
        return null
    }
    val values = parts.map { it.toDoubleOrNull() ?: return null }
    // The values go to the constructor in the order they appear in the string.
    return GameZoneInput(values[0], values[1], values[2], values[3])
}

/**
 * Заполняет форму создания значениями, переданными в аргументах клонирования.
 */
internal fun AdminCreateEventUiState.applyCloneArgs(
    savedStateHandle: SavedStateHandle,
): AdminCreateEventUiState {
    // A blank or missing argument becomes null, so the field keeps its default value below.
    val cloneName = savedStateHandle.get<String>("cloneName")?.takeIf { it.isNotBlank() }
    val cloneDescription = savedStateHandle.get<String>("cloneDescription")?.takeIf { it.isNotBlank() }
    val clonePlaceName = savedStateHandle.get<String>("clonePlaceName")?.takeIf { it.isNotBlank() }
    // Durations of zero or less count as missing.
    val clonePrepMinutes = savedStateHandle.get<Int>("clonePrepMinutes")?.takeIf { it > 0 }
    val cloneGameMinutes = savedStateHandle.get<Int>("cloneGameMinutes")?.takeIf { it > 0 }
    val cloneGameZone = savedStateHandle.get<String>("cloneGameZone")?.takeIf { it.isNotBlank() }
    val cloneParticipantIds = savedStateHandle.get<String>("cloneParticipantIds")?.takeIf { it.isNotBlank() }
    val cloneSimulatorIds = savedStateHandle.get<String>("cloneSimulatorIds")?.takeIf { it.isNotBlank() }
    // Ids are trimmed, empty pieces are dropped, and the rest are joined again. For example, " a,
    // ,b " becomes "a,b". A list with nothing left becomes null.
    val participantIdsList = cloneParticipantIds
        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
    val simulatorIdsList = cloneSimulatorIds
        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
    val cloneZone = parseCloneZone(cloneGameZone)
    // The start time is never cloned. It is always set 15 minutes from now.
    val defaultStart = LocalDateTime.now().plusMinutes(15)
    val clonedWidth: Int
    val clonedHeight: Int
    val clonedZone: GameZoneInput
    if (cloneZone != null) {
        val center = GeoPoint(
            (cloneZone.lat1 + cloneZone.lat2) / 2,
            (cloneZone.lon1 + cloneZone.lon2) / 2,
        )
        // The width is the computeDistanceBetween result along the centre latitude between lon1
        // and lon2, rounded. The height below is measured the same way along the centre longitude.
        clonedWidth = computeDistanceBetween(
            GeoPoint(center.latitude, cloneZone.lon1),
            GeoPoint(center.latitude, cloneZone.lon2),
        ).roundToInt()
        clonedHeight = computeDistanceBetween(
            GeoPoint(cloneZone.lat1, center.longitude),
            GeoPoint(cloneZone.lat2, center.longitude),
        ).roundToInt()
        clonedZone = cloneZone
    } else {
        // Without a parseable zone, the default GameZoneInput is used and its sizes are set to
        // 500×500.
        clonedWidth = 500
        clonedHeight = 500
        clonedZone = GameZoneInput()
    }
    return copy(
        name = cloneName ?: name,
        description = cloneDescription ?: description,
        placeName = clonePlaceName ?: placeName,
        startAt = defaultStart,
        prepMinutes = clonePrepMinutes ?: prepMinutes,
        gameMinutes = cloneGameMinutes ?: gameMinutes,
        zone = clonedZone,
        zoneWidthMeters = clonedWidth,
        zoneHeightMeters = clonedHeight,
        cloneParticipantIds = participantIdsList?.joinToString(","),
        cloneSimulatorIds = simulatorIdsList?.joinToString(","),
    )
}
