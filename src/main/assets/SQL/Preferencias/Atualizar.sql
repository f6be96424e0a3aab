UPDATE preferencias
   SET lastCountId = nullif(:lastCountId, ''), loginativo = :flag, nomeusuario = :nomeusuario,
       integracao = :ativarintegracaocalendario, alarmeintegracao = :ativaralarmecalendario,
       marcareventos = :marcareventosexternos, idcalendario = :idcalendario,
       horarioalarm = nullif(:horarioalarme, ''), answer = :answer, question = :question
