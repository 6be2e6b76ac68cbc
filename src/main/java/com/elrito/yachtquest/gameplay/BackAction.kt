package com.elrito.yachtquest.gameplay

/** Decisão do handler de voltar de uma tela comum. */
enum class BackAction { GoBack, Finish, Swallow }
