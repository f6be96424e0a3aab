SELECT count(0) FROM cartao_credito
 WHERE profile_id = :profile_id AND (data_exclusao IS NULL OR date(data_exclusao) > date(:datainicio, 'start of month'))
